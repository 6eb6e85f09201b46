/*
 * Robolectric tests of the popup that checking a code opens. One test checks that the related list
 * fills, and that the popup's ViewFlipper changes page both by a tab tap and by a synthetic fling.
 * The other checks the same code twice on one MainActivity and expects the company name only in
 * the second popup. The swipe helper builds each gesture from raw MotionEvents and uses the static
 * counter to space gestures apart in time.
 */
package com.fendatia.countrychecker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.ViewFlipper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A checked code in the popup: related items, the GEPIR page lookup, tabs by tap and by swipe. */
@RunWith(RobolectricTestRunner.class)
public class PopupTest extends AppTestSupport {

  /**
   * Counts the gestures made in this JVM; each swipe raises it, so its event times start one
   * second later than the last swipe's.
   */
  private static long swipes;

  /** A fling, a second after the last one (so that it is no double tap). */
  private static void swipe(View view, float fromX, float toX) {
    // With uptime U held still, the first swipe starts at U+1000 and the second at U+2000, so no
    // two downs fall close enough together to count as a double tap.
    long t = SystemClock.uptimeMillis() + 1000 * ++swipes;
    view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 100, 0));
    for (int i = 1; i <= 5; i++) {
      // Five moves 10 ms apart spread x evenly: from 250 to 20 they land at 204, 158, 112, 66 and
      // 20, while y stays at 100.
      view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * i / 5, 100, 0));
    }
    view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, toX, 100, 0));
  }

  @Test
  public void relatedItemsLoadAndTabsSwitchByTapAndSwipe() {
    Dialog popup = check(startMain(), "4006381333931");
    // Seven related rows are expected for this code, so the empty-list text stays hidden.
    assertEquals(7, count(popup.findViewById(R.id.lv_recent)));
    assertEquals(View.GONE, popup.findViewById(R.id.tv_nothing3).getVisibility());

    ViewFlipper flipper = popup.findViewById(R.id.mainViewFlipper);
    popup.findViewById(R.id.tv_tab_recent).performClick();
    // A tap selects that tab's flipper child: recent is child 2 and products_price is child 1.
    assertEquals(2, flipper.getDisplayedChild());
    popup.findViewById(R.id.tv_tab_products_price).performClick();
    assertEquals(1, flipper.getDisplayedChild());
    // the lists' pages: a swipe leftwards goes on (from the last tab to the first), rightwards back
    swipe(flipper, 250, 20);
    assertEquals(2, flipper.getDisplayedChild());
    swipe(flipper, 20, 250);
    assertEquals(1, flipper.getDisplayedChild());
    swipe(flipper, 20, 250);
    assertEquals(0, flipper.getDisplayedChild());
    popup.findViewById(R.id.tv_tab_recent).performClick();
    swipe(flipper, 250, 20);
    assertEquals(0, flipper.getDisplayedChild());
  }

  @Test
  public void aCodeKnownOnlyToGepirShowsItsCompanyTheSecondTime() {
    MainActivity main = startMain();
    Dialog popup = check(main, "5901234123457");
    String info = ((TextView) popup.findViewById(R.id.tv_info)).getText().toString();
    // The company's name must not yet be in the first popup's info.
    assertFalse(info, info.contains("Przykład"));
    assertEquals(View.VISIBLE, popup.findViewById(R.id.tv_nothing3).getVisibility());

    // Checking the same code again on the same MainActivity must now show the company name and
    // e-mail address that the first popup lacked.
    popup = check(main, "5901234123457");
    info = ((TextView) popup.findViewById(R.id.tv_info)).getText().toString();
    assertTrue(info, info.contains("Zakłady Papiernicze Przykład Sp. z o.o.") && info.contains("biuro@przyklad.example"));
  }
}
