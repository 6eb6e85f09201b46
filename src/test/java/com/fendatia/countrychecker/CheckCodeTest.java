package com.fendatia.countrychecker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import com.fendatia.countrychecker.base.DataHistory;
import java.io.InputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Start, and a typed code checked: country, type, check digit, lookup, history row. */
@RunWith(RobolectricTestRunner.class)
public class CheckCodeTest extends AppTestSupport {

  private static String echo(Dialog popup) {
    return ((TextView) popup.findViewById(R.id.tv_scan_echo)).getText().toString();
  }

  @Test
  public void startsAndChecksATypedCode() {
    MainActivity main = startMain();
    assertSame(RuntimeEnvironment.getApplication(), main.getApplication());
    assertTrue(App.screenWidth > 0 && App.screenHeight > 0);

    Dialog popup = check(main, "4006381333931");
    assertTrue(popup.isShowing());
    String echo = echo(popup);
    assertTrue(echo, echo.contains("Germany") && echo.contains("EAN13") && echo.contains("4006381333931"));
    assertEquals(View.VISIBLE, popup.findViewById(R.id.img_valid).getVisibility());
    assertEquals(Boolean.TRUE, popup.findViewById(R.id.img_valid).getTag());
    assertTrue(((TextView) popup.findViewById(R.id.tv_product_title)).length() > 0);
    assertTrue(count(popup.findViewById(R.id.lv_akcii)) > 0);
    assertEquals(View.GONE, popup.findViewById(R.id.web_loading).getVisibility());

    DataHistory row = App.mDBConnector.history.selectAll().get(0);
    assertEquals("4006381333931", row.getScanCode());
    assertEquals("de", row.getIdent());
    assertEquals("EAN13", row.getScanType());

    // closing the popup gives the main window its focus back: the list shows the new row
    popup.findViewById(R.id.img_close).performClick();
    main.onWindowFocusChanged(true);
    ListView list = main.findViewById(R.id.lv_history);
    assertEquals("4006381333931", ((DataHistory) list.getAdapter().getItem(0)).getScanCode());
  }

  @Test
  public void wrongCheckDigitShowsTheAlertAndRedCode() {
    Dialog popup = check(startMain(), "4006381333932");
    assertEquals(Boolean.FALSE, popup.findViewById(R.id.img_valid).getTag());
    CharSequence echo = ((TextView) popup.findViewById(R.id.tv_scan_echo)).getText();
    ForegroundColorSpan[] red = ((Spanned) echo).getSpans(0, echo.length(), ForegroundColorSpan.class);
    assertEquals(1, red.length);
    assertEquals("4006381333932", echo.subSequence(((Spanned) echo).getSpanStart(red[0]), ((Spanned) echo).getSpanEnd(red[0])).toString());
  }

  @Test
  public void typeIsGuessedFromTheLengthAndShorterCodesAreCheckedToo() {
    MainActivity main = startMain();
    String[][] cases = {
        // code, type, country word, valid
        {"9780306406157", "EAN13", "ISBN", "true"},
        {"036000291452", "UPCA", "United States", "true"},
        {"96385074", "EAN8", "- - - - - -", "true"},
        {"96385075", "EAN8", "- - - - - -", "false"},
    };
    for (String[] c : cases) {
      Dialog popup = check(main, c[0]);
      String echo = echo(popup);
      assertTrue(echo, echo.contains("Type: " + c[1]) && echo.contains(c[2]));
      assertEquals(c[0], Boolean.valueOf(c[3]), popup.findViewById(R.id.img_valid).getTag());
    }
    // another length: no type, no country, no check digit
    Dialog popup = check(main, "12345");
    assertTrue(echo(popup).contains(main.getString(R.string.code_type_none)));
    assertEquals(View.GONE, popup.findViewById(R.id.img_valid).getVisibility());
  }

  @Test
  @Config(qualifiers = "xhdpi")
  public void fontSizeIsFittedInPixelsAtAnyDensity() {
    TextView view = new TextView(RuntimeEnvironment.getApplication());
    view.setText("Textmarker Neon Gelb 4er Set");
    view.setTextSize(TypedValue.COMPLEX_UNIT_PX, 30);
    int width = (int) Math.ceil(view.getPaint().measureText(view.getText().toString())) + 1;
    view.layout(0, 0, width, 100);
    float fitted = App.normalizeFontSize(view, 40);
    assertTrue("" + fitted, fitted >= 30 && fitted < 40);
    assertEquals(fitted, view.getTextSize(), 0.01);
    assertEquals(fitted, App.normalizeFontSize(view, 40, width), 0.01);
    assertEquals(fitted, view.getTextSize(), 0.01);
  }

  @Test
  public void gs1PrefixTableEdges() {
    int[] prefixes = {0, 19, 20, 29, 30, 59, 60, 139, 140, 300, 379, 380, 381, 400, 440, 441, 450, 490, 499, 977, 978, 979, 980, 999};
    String[] idents = {"us", "us", "", "", "us", "", "us", "us", "", "fr", "fr", "bg", "", "de", "de", "", "jp", "jp", "jp", "issn", "isbn", "isbn", "", ""};
    for (int i = 0; i < prefixes.length; i++) {
      assertEquals("prefix " + prefixes[i], idents[i], MainActivity.get_EAN_country_ident(prefixes[i]));
    }
  }

  @Test
  public void everyIdentHasACountryNameAndAFlag() throws Exception {
    startMain();
    for (int prefix = 0; prefix <= 999; prefix++) {
      String ident = MainActivity.get_EAN_country_ident(prefix);
      if (ident.isEmpty()) continue;
      assertNotEquals(ident, "- - - - - -", App.getCountryName(ident));
      try (InputStream flag = RuntimeEnvironment.getApplication().getAssets().open("flags/" + ident + ".png")) {
        assertTrue(ident, flag.read() >= 0);
      }
    }
  }
}
