package com.fendatia.countrychecker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import androidx.preference.PreferenceManager;
import com.android.billingclient.api.BillingClient;
import com.fendatia.countrychecker.base.DataHistory;
import java.io.File;
import java.nio.file.Files;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** History, export and the buy prompt, help overlay. */
@RunWith(RobolectricTestRunner.class)
public class HistoryTest extends AppTestSupport {

  @After
  public void unpaid() {
    BillingClient.setPaidForTest(false);
  }

  private static void store(String... codes) throws InterruptedException {
    for (String code : codes) {
      App.mDBConnector.history.insert("de", code, "EAN13", "Title " + code, "", false);
      Thread.sleep(5);
    }
  }

  private static String code(ListView list, int position) {
    return ((DataHistory) list.getAdapter().getItem(position)).getScanCode();
  }

  @Test
  public void listsNewestFirstDeletesOpensAndClears() throws Exception {
    store("4006381333931", "4012345000016", "8001234000011");
    MainActivity main = startMain();
    ListView list = main.findViewById(R.id.lv_history);
    assertEquals("8001234000011", code(list, 0));
    assertEquals("4012345000016", code(list, 1));
    assertEquals("4006381333931", code(list, 2));

    list.getOnItemLongClickListener().onItemLongClick(list, null, 1, list.getAdapter().getItemId(1));
    assertEquals(2, count(list));
    assertEquals("4006381333931", code(list, 1));
    assertEquals(2, App.mDBConnector.history.getCount());

    list.performItemClick(null, 1, list.getAdapter().getItemId(1));
    Intent open = shadowOf(main).getNextStartedActivityForResult().intent;
    assertEquals(ResultActivity.class.getName(), open.getComponent().getClassName());
    assertEquals("4006381333931", open.getStringExtra("scanCode"));
    assertEquals("EAN13", open.getStringExtra("scanType"));
    assertEquals("de", open.getStringExtra("scanCountryIdent"));
    assertTrue(open.getBooleanExtra("oldCode", false));

    shadowOf(main).clickMenuItem(MainActivity.MENU_CLEAR_HISTORY);
    assertEquals(0, count(list));
    assertEquals(0, App.mDBConnector.history.getCount());
  }

  @Test
  public void withoutProTheBuyPromptShowsAndBuyingLeavesItUnpaid() {
    MainActivity main = startMain();
    shadowOf(main).clickMenuItem(MainActivity.MENU_EXPORT);
    Dialog export = ShadowDialog.getLatestDialog();
    assertEquals(View.VISIBLE, export.findViewById(R.id.ll_need_pro).getVisibility());
    assertEquals(View.GONE, export.findViewById(R.id.btn_export_now).getVisibility());
    export.findViewById(R.id.btn_buy).performClick();
    assertFalse(export.isShowing());
    assertFalse(App.isProVersion);
    assertFalse(PreferenceManager.getDefaultSharedPreferences(main).getBoolean("isProVersion", false));
  }

  @Test
  public void paidProExportsEachFormatWithTheStoredRows() throws Exception {
    store("4006381333931", "3001234000023");
    App.mDBConnector.history.insert("de", "4012345000016", "EAN13", "Salt & Pepper <Set>", "", false);
    MainActivity main = startMain();
    BillingClient.setPaidForTest(true);
    shadowOf(main).clickMenuItem(MainActivity.MENU_EXPORT);
    ShadowDialog.getLatestDialog().findViewById(R.id.btn_buy).performClick();
    assertTrue(App.isProVersion);
    assertTrue(PreferenceManager.getDefaultSharedPreferences(main).getBoolean("isProVersion", false));

    shadowOf(main).clickMenuItem(MainActivity.MENU_EXPORT);
    Dialog export = ShadowDialog.getLatestDialog();
    int[] formats = {R.id.img_csv, R.id.img_xls, R.id.img_xml};
    String[] names = {"Data.csv", "Data.xls", "Data.xml"};
    for (int i = 0; i < formats.length; i++) {
      export.findViewById(formats[i]).performClick();
      export.findViewById(R.id.btn_export_now).performClick();
      Intent send = shadowOf(main).getNextStartedActivityForResult().intent;
      assertEquals(Intent.ACTION_SEND, send.getAction());
      Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
      assertEquals("content://com.fendatia.countrychecker.provider/export_data/" + names[i], uri.toString());
      File file = new File(Environment.getExternalStorageDirectory(), "export_data/" + names[i]);
      if (i == 1) {
        jxl.Sheet sheet = jxl.Workbook.getWorkbook(file).getSheet(0);
        assertEquals(4, sheet.getRows());
        assertEquals("3001234000023", sheet.getCell(0, 2).getContents());
        assertEquals("Germany", sheet.getCell(2, 3).getContents());
      } else {
        String text = new String(Files.readAllBytes(file.toPath()), "UTF-8");
        assertTrue(text, text.indexOf("3001234000023") < text.indexOf("4006381333931"));
        assertTrue(text, text.contains("Germany") && text.contains("Title 4006381333931"));
      }
      if (i == 2) {
        org.w3c.dom.Document xml = javax.xml.parsers.DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file);
        assertEquals("Salt & Pepper <Set>", xml.getElementsByTagName("title").item(0).getTextContent());
      }
    }

    // a workbook that can't be written is reported, not shared
    File xls = new File(Environment.getExternalStorageDirectory(), "export_data/Data.xls");
    assertTrue(xls.delete() && xls.mkdir());
    export.findViewById(R.id.img_xls).performClick();
    export.findViewById(R.id.btn_export_now).performClick();
    assertEquals("Some Error", ShadowToast.getTextOfLatestToast());
    assertNull(shadowOf(main).getNextStartedActivityForResult());
  }

  @Test
  public void helpMarksTheScanButtonOnTheFirstStartOnly() {
    MainActivity main = startMain(true);
    Intent help = shadowOf(main).getNextStartedActivity();
    assertEquals(HelpActivity.class.getName(), help.getComponent().getClassName());
    View scan = main.findViewById(R.id.btn_scan);
    int[] at = new int[2];
    scan.getLocationInWindow(at);
    int x = help.getIntExtra("center_x", -1), y = help.getIntExtra("center_y", -1);
    assertEquals(at[0] + scan.getWidth() / 2, x);
    assertEquals(at[1] + scan.getHeight() / 2, y);

    HelpActivity overlay = Robolectric.buildActivity(HelpActivity.class, help).setup().get();
    idle();
    View marker = overlay.findViewById(R.id.img_help_marker);
    marker.getLocationInWindow(at);
    assertEquals(x, at[0] + marker.getWidth() / 2, 1);
    assertEquals(y, at[1] + marker.getHeight() / 2, 1);
    overlay.findViewById(R.id.LinearLayout1).performClick();
    assertTrue(overlay.isFinishing());

    MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
    idle();
    assertNull(shadowOf(again).getNextStartedActivity());
  }
}
