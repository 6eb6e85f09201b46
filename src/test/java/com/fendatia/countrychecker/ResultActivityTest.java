/*
 * Robolectric tests of ResultActivity opened from a history row, and of the backend's codeInfo
 * call. The first test checks the echo, the validity tag and the three tabs. The second checks
 * that the backend answers only to the right secret. The third checks that a company found through
 * GEPIR reaches the backend. codeInfo builds the request by hand so that the backend's answers can
 * be read directly.
 */
package com.fendatia.countrychecker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;
import androidx.viewpager.widget.ViewPager;
import com.fendatia.countrychecker.utils.MCrypt;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A history entry opened in ResultActivity, its tabs filled from the backend and GEPIR. */
@RunWith(RobolectricTestRunner.class)
public class ResultActivityTest extends AppTestSupport {

  /** The details request as ResultActivity sends it, its secret MCrypt's encryption of secretText. */
  private static JSONObject codeInfo(String code, String secretText) throws Exception {
    // The secret is the hex text of MCrypt's encryption of secretText; the tests pass package
    // name, version and code run together.
    String secret = MCrypt.bytesToHex(new MCrypt().encrypt(secretText));
    JSONObject request = new JSONObject().put("code", code).put("locale", "en")
        .put("package", "com.fendatia.countrychecker").put("version", 55).put("secret", secret);
    return new JSONObject(ApiWork.getUrl2("POST", request.toString(), "codeInfo"));
  }

  @Test
  public void storedProductFillsInfoPricesAndRelatedTabs() {
    MainActivity main = startMain();
    check(main, "4006381333931").dismiss();
    comeBack();
    // Row 0 is the newest history row, here the code just checked.
    ResultActivity result = openFromHistory(main, 0);

    String echo = ((TextView) result.findViewById(R.id.tv_scan_echo)).getText().toString();
    assertTrue(echo, echo.contains("Germany") && echo.contains("EAN13"));
    assertEquals(Boolean.TRUE, result.findViewById(R.id.img_valid).getTag());
    WebView info = tab(result, 0).findViewById(R.id.webInfoDetails);
    // The info tab's HTML is read from the WebView shadow's last loadDataWithBaseURL call.
    assertTrue(shadowOf(info).getLastLoadDataWithBaseURL().data.contains("<h1>Textmarker Neon Gelb 4er Set</h1>"));
    assertEquals(3, count(tab(result, 1).findViewById(R.id.lv_akcii)));

    ((ViewPager) result.findViewById(R.id.pagerView)).setCurrentItem(2);
    View related = tab(result, 2);
    // The related list fills some time after its page is selected, so the test polls for a first
    // row instead of asserting at once.
    waitFor("related items", () -> count(related.findViewById(R.id.lv_recent)) > 0);
    assertEquals(View.GONE, related.findViewById(R.id.tv_nothing).getVisibility());
  }

  @Test
  public void detailsSecretIsCheckedByTheBackend() throws Exception {
    // This builds com.fendatia.countrychecker554006381333931: the int 55 is appended as text
    // between the package name and the code.
    String plain = "com.fendatia.countrychecker" + 55 + "4006381333931";
    assertEquals("Textmarker Neon Gelb 4er Set", codeInfo("4006381333931", plain).getJSONObject("info").getString("title"));
    // One extra character in the plaintext changes the secret, and the backend must then answer
    // with result error instead of info.
    assertEquals("error", codeInfo("4006381333931", plain + "0").getString("result"));
  }

  @Test
  public void gepirGivesACompanyTheBackendLacked() throws Exception {
    String code = "4012345000016";
    // Before the app has looked the code up, the backend holds no company for it.
    assertEquals("", codeInfo(code, "com.fendatia.countrychecker55" + code).getJSONObject("info").getString("company"));
    // The history row is written straight to the database, so the code reaches ResultActivity
    // without a check through the popup.
    App.mDBConnector.history.insert("de", code, "EAN13", "", "", false);
    openFromHistory(startMain(), 0);
    waitFor("the GEPIR party at the backend", () -> {
      try {
        return codeInfo(code, "com.fendatia.countrychecker55" + code)
            .getJSONObject("info").getString("company").startsWith("Schreibgeräte Blau GmbH");
      } catch (Exception e) {
        // codeInfo's checked exceptions are rethrown unchecked instead of being read as a false
        // condition.
        throw new RuntimeException(e);
      }
    });
  }
}
