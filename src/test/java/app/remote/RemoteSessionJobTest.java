/*
 * Connects to Desk 1 through the remote manager's Connect option and drives the
 * RemoteSessionActivity that opens. Before each test a red 40x30 frame is put on EngineServer's
 * desktop for {pc1}, so the first picture is known. The tests read what the desktop received
 * (inputs, quality, key combos, monitor, reboots) through EngineServer.Desktop. They read the
 * screen through the session's bindings and settings panel, and idle the main looper for timed
 * work such as zooming and the monitor list.
 */
package app.remote;

import static app.remote.RemoteManagerJobsTest.choose;
import static app.remote.RemoteManagerJobsTest.openOffice;
import static app.remote.RemoteManagerJobsTest.options;
import static app.remote.RemoteManagerJobsTest.service;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Spinner;

import androidx.core.content.ContextCompat;

import app.ui.binding.ControlPanelBinding;
import com.brinelix.AppHost;
import com.brinelix.activities.RemoteManagerActivity;
import com.brinelix.activities.RemoteSessionActivity;
import com.brinelix.standin.EngineServer;
import com.openscape.oswebcollab.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Connecting to a remote service from the remote manager and controlling its desktop. */
@RunWith(RobolectricTestRunner.class)
public class RemoteSessionJobTest {
  private RemoteManagerActivity manager;
  private EngineServer.Desktop desktop;
  private RemoteSessionActivity session;

  @Before
  public void connect() {
    AppHost.reset();
    manager = openOffice(service("{pc1}", "Desk 1", true));
    desktop = EngineServer.remoteDesktop("{pc1}");
    // The frame is set before Connect, so the session's first picture is red.
    desktop.frame(frame(Color.RED));
    choose(options(manager, "Desk 1"), "Connect");
    // The cast fails if Connect started any activity other than RemoteSessionActivity.
    session = (RemoteSessionActivity) AppHost.next();
  }

  private static Bitmap frame(int color) {
    Bitmap frame = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
    frame.eraseColor(color);
    return frame;
  }

  private int shownPixel() {
    // Reads pixel (5,5) of the bitmap the renderer holds, which lies inside the 40x30 frame.
    return ((BitmapDrawable) session.desktopRendererUi.getDrawable()).getBitmap().getPixel(5, 5);
  }

  private void idle(long millis) {
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
  }

  /** Clicks the shown view with this text. */
  private void click(int text) {
    // Finds views by the text of a string resource and clicks the first one. If nothing is shown
    // with that text, get(0) throws IndexOutOfBoundsException.
    ArrayList<View> found = new ArrayList<>();
    session.binding.getRoot().findViewsWithText(found, session.getString(text),
        View.FIND_VIEWS_WITH_TEXT);
    found.get(0).performClick();
    AppHost.settle();
  }

  private ControlPanelBinding more() {
    // Opens the menu dialog and returns the settings binding, whose buttons belong to that dialog.
    click(R.string.rm_session_more);
    assertTrue(session.getMenuDialog().isShowing());
    return session.getSettingsMenuBinding();
  }

  private static void yes() {
    // Confirms whichever AlertDialog was shown last, then settles.
    ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE)
        .performClick();
    AppHost.settle();
  }

  @Test
  public void connectShowsTheDesktopAndSendsInput() {
    // the manager waits behind its loading view while the session runs
    assertEquals(View.GONE, manager.binding.rlRemoteManager.getVisibility());
    // The manager's list is hidden and its loading view shown until the session ends.
    assertEquals(View.VISIBLE, manager.binding.rlLoading.getVisibility());
    // a local session of type 4 (remote screen share) shows the service's desktop
    assertEquals(4, EngineServer.sessionType(AppHost.service().localSession));
    // The session window keeps the device screen on.
    assertTrue(shadowOf(session.getWindow()).getFlag(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON));
    assertEquals(Color.RED, shownPixel());
    desktop.frame(frame(Color.BLUE));
    AppHost.settle();
    assertEquals(Color.BLUE, shownPixel());

    // a tap is a left click
    long now = SystemClock.uptimeMillis();
    // DOWN then UP at the same time and at point (20,20) form a tap, which the desktop logs as
    // "button 1 down".
    for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
      session.desktopRendererUi.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 20, 20, 0));
    }
    assertTrue(desktop.inputs().contains("button 1 down"));

    // zoom toggles 2.5x and 1x
    session.binding.zoomButton.performClick();
    // Idling one second lets the zoom finish before the scale is read; the icon then offers
    // zooming out.
    idle(1000);
    assertEquals(2.5f, session.desktopRendererUi.getScale(), 0.01f);
    assertEquals(R.drawable.ic_zoom_out,
        shadowOf(session.binding.zoomButton.getDrawable()).getCreatedFromResId());
    session.binding.zoomButton.performClick();
    idle(1000);
    assertEquals(1f, session.desktopRendererUi.getScale(), 0.01f);

    // the keyboard button hides the menu bar and sends typed keys
    click(R.string.rm_session_keyboard);
    // The keyboard button hides the menu bar, and a typed 'a' arrives as "key 97", its character
    // code.
    assertEquals(View.GONE, session.binding.rlMenu.getVisibility());
    session.binding.keyboardHack.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_A));
    assertTrue(desktop.inputs().contains("key 97"));
    // a letter with Alt not held on the keyboard: Alt goes down before it and up after it;
    // a key repeated (no characters) is sent once per repeat
    session.binding.keyboardHack.dispatchKeyEvent(
        new KeyEvent(0, 0, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_B, 0, KeyEvent.META_ALT_ON));
    // The last five inputs follow in order: Alt goes down, then "key 98" for 'b', then Alt goes
    // up. After that, C with a repeat count of 2 sends "key 99" twice.
    session.binding.keyboardHack.dispatchKeyEvent(
        new KeyEvent(0, 0, KeyEvent.ACTION_MULTIPLE, KeyEvent.KEYCODE_C, 2));
    List<String> keys = desktop.inputs();
    assertEquals(List.of("raw 0 57 0 0 0", "key 98", "raw 0 57 0 1 0", "key 99", "key 99"),
        keys.subList(keys.size() - 5, keys.size()));

    // Back asks to disconnect; yes ends the session and brings the manager back
    session.onBackPressed();
    // After yes, the session finishes and the manager shows its list again, with the loading view
    // gone.
    yes();
    assertTrue(session.isFinishing());
    assertEquals(View.VISIBLE, manager.binding.rlRemoteManager.getVisibility());
    assertEquals(View.GONE, manager.binding.rlLoading.getVisibility());
  }

  @Test
  public void settingsPanelSetsQualityKeysMonitorAndRestarts() {
    // The accent colour marks the chosen quality button; medium, quality 2, is chosen at the
    // start.
    int accent = ContextCompat.getColor(session, R.color.colorAccent);
    // quality 2 is the default; the chosen quality is highlighted
    assertEquals(accent, more().mediumQualityButton.getCurrentTextColor());
    // Low sets quality 1 and closes the dialog. On reopening, low is highlighted and medium is
    // not, and high then sets quality 3.
    session.getSettingsMenuBinding().lowQualityButton.performClick();
    assertEquals(1, desktop.quality());
    assertFalse(session.getMenuDialog().isShowing());
    assertEquals(accent, more().lowQualityButton.getCurrentTextColor());
    assertFalse(accent == session.getSettingsMenuBinding().mediumQualityButton.getCurrentTextColor());
    session.getSettingsMenuBinding().highQualityButton.performClick();
    assertEquals(3, desktop.quality());

    for (int i = 0; i < 3; i++) {
      // The panel is reopened before each button, and the combos are recorded in click order.
      ControlPanelBinding panel = more();
      new Button[] {panel.altTabButton, panel.ctrlAltDelButton, panel.ctrlEscButton}[i].performClick();
    }
    assertEquals(List.of("AltTab", "CtrlAltDel", "CtrlEsc"), desktop.keyCombos());

    // the monitors are listed once their count is known: the prompt, all, then 1 to count-1
    desktop.monitorCount(-1);
    // While the count is -1 the spinner stays hidden. A count of 3 shows it after idling, listing
    // the prompt, "All monitors", "Monitor 1" and "Monitor 2". Selecting position 3 sets monitor
    // 2.
    Spinner spinner = more().spinner;
    assertEquals(View.GONE, spinner.getVisibility());
    desktop.monitorCount(3);
    idle(500);
    assertEquals(View.VISIBLE, spinner.getVisibility());
    List<Object> items = new ArrayList<>();
    for (int i = 0; i < spinner.getCount(); i++) {
      items.add(spinner.getItemAtPosition(i));
    }
    assertEquals(List.of("Select a monitor", "All monitors", "Monitor 1", "Monitor 2"), items);
    spinner.setSelection(3);
    AppHost.settle();
    assertEquals(2, desktop.monitor());

    // restart asks first
    more().restartButton.performClick();
    // Pressing restart alone reboots nothing; only confirming the question counts one reboot.
    assertEquals(0, desktop.reboots());
    yes();
    assertEquals(1, desktop.reboots());
  }
}
