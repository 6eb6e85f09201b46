package com.fendatia.countrychecker;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import androidx.core.content.FileProvider;
import com.fendatia.countrychecker.stub.StubServer;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** What the tests and the start share: the stub backend, mounted storage and the user's moves. */
public abstract class AppTestSupport {

  @Before
  public void startStubAndStorage() throws Exception {
    StubServer.start();
    ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    // each test is a new process: the FileProvider's roots must follow this test's storage
    Field roots = FileProvider.class.getDeclaredField("sCache");
    roots.setAccessible(true);
    ((Map<?, ?>) roots.get(null)).clear();
  }

  static ActivityController<MainActivity> mainController;

  static MainActivity startMain() {
    return startMain(false);
  }

  static MainActivity startMain(boolean needHelp) {
    App.needHelp = needHelp;
    mainController = Robolectric.buildActivity(MainActivity.class).setup();
    idle();
    return mainController.get();
  }

  /** The main screen goes away and comes back (its list is refreshed then). */
  static void comeBack() {
    mainController.pause().resume();
    idle();
  }

  static void idle() {
    shadowOf(Looper.getMainLooper()).idle();
  }

  /** Idles the main looper until the condition holds (bounded: 30 s). */
  static void waitFor(String what, BooleanSupplier condition) {
    long end = System.currentTimeMillis() + 30000;
    while (true) {
      idle();
      if (condition.getAsBoolean()) return;
      if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
      try {
        Thread.sleep(20);
      } catch (InterruptedException e) {
        throw new RuntimeException(e);
      }
    }
  }

  /** Types the code into the code field, presses "check" and waits for the popup's lookups. */
  static Dialog check(MainActivity main, String code) {
    ((EditText) main.findViewById(R.id.et_code)).setText(code);
    main.findViewById(R.id.btn_check).performClick();
    return waitForPopup();
  }

  /** Presses "scan" and plays the scanner's answer. */
  static Dialog scan(MainActivity main, int symbology, String text) {
    main.findViewById(R.id.btn_scan).performClick();
    Intent asked = shadowOf(main).getNextStartedActivityForResult().intent;
    Intent answer = new Intent().putExtra("SCAN_RESULT", text).putExtra("SCAN_RESULT_TYPE", symbology);
    shadowOf(main).receiveResult(asked, Activity.RESULT_OK, answer);
    return waitForPopup();
  }

  /** The popup is done when its tabs show and the related block has stopped loading. */
  static Dialog waitForPopup() {
    Dialog popup = ShadowDialog.getLatestDialog();
    waitFor("the popup's lookups", () -> popup.findViewById(R.id.mainViewFlipper).getVisibility() == View.VISIBLE
        && popup.findViewById(R.id.progressBarRecent).getVisibility() != View.VISIBLE);
    return popup;
  }

  /** Taps the history row and opens ResultActivity with the intent that MainActivity started. */
  static ResultActivity openFromHistory(MainActivity main, int position) {
    ListView history = main.findViewById(R.id.lv_history);
    history.performItemClick(null, position, history.getAdapter().getItemId(position));
    Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
    // On a device the pager lays its tabs out long before the backend answers; the loopback stub
    // can answer first, so the lookups are held until the tabs are there.
    List<Runnable> held = new ArrayList<>();
    ShadowPausedAsyncTask.overrideExecutor(held::add);
    ResultActivity result = Robolectric.buildActivity(ResultActivity.class, intent).setup().get();
    idle();
    ShadowPausedAsyncTask.overrideExecutor(null);
    assertNotNull(tab(result, 0));
    for (Runnable lookup : held) AsyncTask.THREAD_POOL_EXECUTOR.execute(lookup);
    waitFor("the details", () -> result.findViewById(R.id.web_loading).getVisibility() != View.VISIBLE);
    return result;
  }

  /** The view of ResultActivity's tab: the pager adapter tags its fragments by the pager's id. */
  static View tab(ResultActivity result, int position) {
    return result.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pagerView + ":" + position).getView();
  }

  static int count(View listView) {
    ListView list = (ListView) listView;
    return list.getAdapter() == null ? 0 : list.getAdapter().getCount();
  }

  /** Draws the view's window into target/NAME.png. */
  static File screenshot(View decor, String name) throws Exception {
    decor.measure(View.MeasureSpec.makeMeasureSpec(App.screenWidth, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(App.screenHeight, View.MeasureSpec.AT_MOST));
    decor.layout(0, 0, decor.getMeasuredWidth(), decor.getMeasuredHeight());
    Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
    bitmap.eraseColor(0xFF9E9E9E);
    decor.draw(new Canvas(bitmap));
    File file = new File("target", name + ".png");
    try (FileOutputStream out = new FileOutputStream(file)) {
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    return file;
  }
}
