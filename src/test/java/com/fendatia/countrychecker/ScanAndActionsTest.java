/*
 * Robolectric tests of what the user can do with a result: a scanned QR text, the popup's buttons
 * and list rows, and the same buttons on ResultActivity. They also cover how ResultActivity's scan
 * button hands control back to MainActivity. Each click is judged by what it leaves behind: the
 * clipboard, the latest toast, or the next intent the activity started, which the started helper
 * takes from the Robolectric shadow. share creates the Pictures folder that the screenshot needs,
 * then unpacks the chooser to reach the send intent inside it.
 */
package com.fendatia.countrychecker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;
import java.io.File;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The scanner's answer, and the result actions on the popup and on ResultActivity. */
@RunWith(RobolectricTestRunner.class)
public class ScanAndActionsTest extends AppTestSupport {

  private static String clipboard() {
    ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
    // Reads the first item of the primary clip, so it fails if nothing was copied.
    return clipboard.getPrimaryClip().getItemAt(0).getText().toString();
  }

  private static Intent started(Activity activity) {
    // Each call takes the next queued intent, so the tests read intents in the order their clicks
    // started them.
    return shadowOf(activity).getNextStartedActivity();
  }

  /** Shares through the FileProvider a screenshot saved in Pictures, as a device has it. */
  private static Intent share(Activity activity, View button) {
    // The screenshot is saved in Pictures, so the folder must exist before the click.
    new File(Environment.getExternalStorageDirectory(), "Pictures").mkdirs();
    button.performClick();
    // The click starts a chooser, and the ACTION_SEND intent sits inside it as EXTRA_INTENT.
    Intent share = started(activity).getParcelableExtra(Intent.EXTRA_INTENT);
    assertEquals(Intent.ACTION_SEND, share.getAction());
    Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
    // The shared file must come through the provider's content authority as
    // Pictures/screenshot.png, not as a file path.
    assertEquals("content://com.fendatia.countrychecker.provider/Pictures/screenshot.png", stream.toString());
    return share;
  }

  @Test
  public void scannedQrTextIsTypedQrcodeAndOpensFromHistoryThroughTheTemplate() {
    MainActivity main = startMain();
    Dialog popup = scan(main, 64, "see http://example.org/x?a=1&b=2");
    String echo = ((TextView) popup.findViewById(R.id.tv_scan_echo)).getText().toString();
    assertTrue(echo, echo.contains("Type: QRCODE"));
    // Text with no check digit hides the validity icon; StartApp reports that state as not
    // checked.
    assertEquals(View.GONE, popup.findViewById(R.id.img_valid).getVisibility());
    popup.findViewById(R.id.img_inet).performClick();
    // The globe button opens the link found inside the text, without the word before it.
    assertEquals("http://example.org/x?a=1&b=2", started(main).getDataString());

    // the popup's scan button refreshes the list and asks the scanner again
    popup.findViewById(R.id.btn_scan).performClick();
    // The popup's scan button must start the scanner for a result, the same request MainActivity
    // makes after ResultActivity hands back.
    assertEquals(MainActivity.ACTION_SCAN, shadowOf(main).getNextStartedActivityForResult().intent.getAction());
    ResultActivity result = openFromHistory(main, 0);
    WebView info = tab(result, 0).findViewById(R.id.webInfoDetails);
    String page = shadowOf(info).getLastLoadDataWithBaseURL().data;
    // The stored text is put into the HTML template with & escaped as &amp;, and the ##myText##
    // placeholder must be gone.
    assertTrue(page, page.contains("see http://example.org/x?a=1&amp;b=2") && !page.contains("##myText##"));
  }

  @Test
  public void popupActions() {
    MainActivity main = startMain();
    Dialog popup = check(main, "4006381333931");
    popup.findViewById(R.id.img_copy).performClick();
    assertEquals("4006381333931", clipboard());
    // The copy must also be confirmed by the copy_to_clipboard toast.
    assertEquals(main.getString(R.string.copy_to_clipboard), ShadowToast.getTextOfLatestToast());

    popup.findViewById(R.id.img_email).performClick();
    Intent mail = started(main);
    assertEquals(Intent.ACTION_SENDTO, mail.getAction());
    assertEquals("mailto:", mail.getDataString());
    // The mail has no address, only mailto:, and carries the product title in its text.
    assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("Textmarker Neon Gelb 4er Set"));

    popup.findViewById(R.id.img_inet).performClick();
    // For a product code, the globe button searches for the code instead of opening it.
    assertEquals("http://www.google.com/search?q=4006381333931", started(main).getDataString());

    assertTrue(share(main, popup.findViewById(R.id.img_share)).getStringExtra(Intent.EXTRA_TEXT).contains("4006381333931"));

    popup.findViewById(R.id.img_valid).performClick();
    // This code passes its check digit, so the icon's toast is kod_valid.
    assertEquals(main.getString(R.string.kod_valid), ShadowToast.getTextOfLatestToast());

    popup.findViewById(R.id.ll_product).performClick();
    assertEquals("https://shop-a.example/p/textmarker-neon-gelb", started(main).getDataString());
    ListView offers = popup.findViewById(R.id.lv_akcii);
    // Position 2 is the third offer, whose link goes to shop-c with the code in its path.
    offers.performItemClick(null, 2, 2);
    assertEquals("https://shop-c.example/p/4006381333931", started(main).getDataString());
    popup.findViewById(R.id.tv_more_discounts).performClick();
    assertEquals(main.getString(R.string.discounts_not_instaled), ShadowToast.getTextOfLatestToast());
    assertTrue(started(main).getDataString().startsWith("market://details?id="));

    popup.findViewById(R.id.img_close).performClick();
    assertFalse(popup.isShowing());
  }

  @Test
  public void resultActivityActionsAndItsScanButton() {
    MainActivity main = startMain();
    // This code differs from 4006381333931 only in its last digit, so its check digit fails and
    // kod_not_valid is expected below.
    check(main, "4006381333932").dismiss();
    comeBack();
    ResultActivity result = openFromHistory(main, 0);
    result.findViewById(R.id.img_copy).performClick();
    assertEquals("4006381333932", clipboard());
    result.findViewById(R.id.img_valid).performClick();
    assertEquals(main.getString(R.string.kod_not_valid), ShadowToast.getTextOfLatestToast());
    result.findViewById(R.id.img_inet).performClick();
    assertEquals("http://www.google.com/search?q=4006381333932", started(result).getDataString());
    assertTrue(share(result, result.findViewById(R.id.img_share)).getStringExtra(Intent.EXTRA_TEXT).contains("4006381333932"));

    result.findViewById(R.id.btn_scan).performClick();
    // ResultActivity closes itself with RESULT_OK instead of scanning on its own.
    assertTrue(result.isFinishing());
    assertEquals(Activity.RESULT_OK, shadowOf(result).getResultCode());
    // The result is delivered to MainActivity by hand through its shadow; on RESULT_OK,
    // MainActivity must then start the scanner.
    shadowOf(main).receiveResult(new Intent(main, ResultActivity.class), Activity.RESULT_OK, new Intent());
    assertEquals(MainActivity.ACTION_SCAN, shadowOf(main).getNextStartedActivityForResult().intent.getAction());
  }
}
