/*
 * A runnable walkthrough that prints instead of asserting. run starts MainActivity and reports the
 * help overlay's target. It then takes each entry of the codes system property and checks a typed
 * code, feeds a scanner answer, or opens the newest history row, printing what each screen shows
 * and saving a screenshot. The counter n numbers the inputs so that each screenshot name is
 * unique. printList and appendTexts turn a ListView into text lines by drawing each row and
 * collecting its visible texts.
 */
package com.fendatia.countrychecker;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import androidx.viewpager.widget.ViewPager;
import com.fendatia.countrychecker.base.DataHistory;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start (README): launches the app under Robolectric against the stub backend and plays the
 * user for each input of -Dcodes (comma-separated): a code is typed and checked, "N:text" is the
 * scanner's answer (symbology N), "open" opens the newest history row. Prints each screen and
 * saves screenshots under target/.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp extends AppTestSupport {

  @Test
  public void run() throws Exception {
    MainActivity main = startMain(true);
    // If the help overlay was started, its intent carries the scan button's centre; a missing
    // extra prints as 0.
    Intent help = shadowOf(main).getNextStartedActivity();
    if (help != null) {
      System.out.println("Help overlay marks the scan button at (" + help.getIntExtra("center_x", 0) + ", "
          + help.getIntExtra("center_y", 0) + ")");
    }
    int n = 0;
    // With no codes property, the single empty entry is skipped and only the history is printed.
    for (String input : System.getProperty("codes", "").split(",")) {
      input = input.trim();
      if (input.isEmpty()) continue;
      // n counts only non-empty inputs, so -Dcodes=a,,open gives the screenshots start-1-popup and
      // start-2-result.
      n++;
      if (input.equals("open")) {
        open(main, n);
        continue;
      }
      int colon = input.indexOf(':');
      Dialog popup;
      // Only a digit-only prefix before the first colon marks a scanner answer: 12:hi becomes
      // scan(main, 12, "hi"), while abc:1, or :x with its colon at 0, is typed as a whole.
      if (colon > 0 && input.substring(0, colon).matches("\\d+")) {
        System.out.println("\n== scanner answers " + input);
        popup = scan(main, Integer.parseInt(input.substring(0, colon)), input.substring(colon + 1));
      } else {
        System.out.println("\n== typed and checked " + input);
        popup = check(main, input);
      }
      System.out.println(text(popup.findViewById(R.id.tv_scan_echo)));
      View valid = popup.findViewById(R.id.img_valid);
      // A hidden icon means no check digit was tested; otherwise the icon's tag, TRUE or not,
      // tells valid from invalid.
      System.out.println("Check digit: " + (valid.getVisibility() != View.VISIBLE ? "not checked"
          : Boolean.TRUE.equals(valid.getTag()) ? "valid (green icon)" : "NOT valid (red icon, code in red)"));
      System.out.println("Product: " + text(popup.findViewById(R.id.tv_product_title)));
      System.out.println("Info: " + text(popup.findViewById(R.id.tv_info)).replace("\n", " | "));
      printList("Offers", (ListView) popup.findViewById(R.id.lv_akcii));
      printList("Related", (ListView) popup.findViewById(R.id.lv_recent));
      System.out.println("Screenshot: " + screenshot(popup.getWindow().getDecorView(), "start-" + n + "-popup"));
      // the user closes the popup; the system gives the main window its focus back
      popup.findViewById(R.id.img_close).performClick();
      main.onWindowFocusChanged(true);
      ListView history = main.findViewById(R.id.lv_history);
      // Row 0 of the history adapter is read as the newest entry, and its item must be a
      // DataHistory.
      System.out.println("Popup closed; newest history row: " + ((DataHistory) history.getAdapter().getItem(0)).getScanCode());
    }
    // Returns to MainActivity before its history list is printed.
    comeBack();
    System.out.println("\n== history, newest first");
    printList("Rows", (ListView) main.findViewById(R.id.lv_history));
    System.out.println("Screenshot: " + screenshot(main.getWindow().getDecorView(), "start-main"));
  }

  private void open(MainActivity main, int n) throws Exception {
    System.out.println("\n== open the newest history row");
    comeBack();
    // Row 0 is opened, the newest entry, which is the last input handled before this open.
    ResultActivity result = openFromHistory(main, 0);
    ViewPager pager = result.findViewById(R.id.pagerView);
    System.out.println(text(result.findViewById(R.id.tv_scan_echo)));
    android.webkit.WebView info = result.findViewById(R.id.webInfoDetails);
    org.robolectric.shadows.ShadowWebView.LoadDataWithBaseURL page = shadowOf(info).getLastLoadDataWithBaseURL();
    // page is null when the info WebView has loaded no data yet.
    System.out.println("Info tab: " + (page == null ? "nothing" : page.data));
    printList("Prices tab", (ListView) tab(result, 1).findViewById(R.id.lv_akcii));
    // The related tab is selected without animation, then polled until its progress bar is no
    // longer visible, so its list is read after loading.
    pager.setCurrentItem(2, false);
    waitFor("the related tab", () -> tab(result, 2).findViewById(R.id.progressBarRecent).getVisibility() != View.VISIBLE);
    printList("Related tab", (ListView) tab(result, 2).findViewById(R.id.lv_recent));
    System.out.println("Screenshot: " + screenshot(result.getWindow().getDecorView(), "start-" + n + "-result"));
  }

  private static String text(View view) {
    return ((TextView) view).getText().toString();
  }

  /** Prints each row as the list draws it: the texts of its views. */
  private static void printList(String name, ListView list) {
    // count comes from the shared helper, and rows are drawn only up to it.
    int count = count(list);
    System.out.println(name + " (" + count + "):");
    for (int i = 0; i < count; i++) {
      StringBuilder row = new StringBuilder("  -");
      // Passing null as the convertView makes the adapter build a fresh row for each position,
      // whatever is on screen.
      appendTexts(list.getAdapter().getView(i, null, list), row);
      System.out.println(row);
    }
  }

  private static void appendTexts(View view, StringBuilder row) {
    // Only visible, non-empty TextViews are printed, while a ViewGroup is searched depth first
    // whatever its own visibility; a two-line title A and B with a price 2 prints as "  - A / B ·
    // 2 ·".
    if (view instanceof TextView && view.getVisibility() == View.VISIBLE && ((TextView) view).length() > 0) {
      row.append(' ').append(((TextView) view).getText().toString().replace("\n", " / ")).append(" ·");
    } else if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) appendTexts(((ViewGroup) view).getChildAt(i), row);
    }
  }
}
