package app.remote;

import static app.remote.RemoteManagerJobsTest.choose;
import static app.remote.RemoteManagerJobsTest.openOffice;
import static app.remote.RemoteManagerJobsTest.options;
import static app.remote.RemoteManagerJobsTest.service;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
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

  @Before
  public void setUp() {
    AppHost.reset();
  }

  private RemoteSessionActivity connect() {
    manager = openOffice(service("{pc1}", "Desk 1", "{office}", true));
    desktop = EngineServer.remoteDesktop("{pc1}");
    desktop.frame(frame(Color.RED));
    choose(options(manager, "Desk 1"), "Connect");
    return (RemoteSessionActivity) AppHost.next();
  }

  private static Bitmap frame(int color) {
    Bitmap frame = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
    frame.eraseColor(color);
    return frame;
  }

  private static int shownPixel(RemoteSessionActivity session) {
    return ((BitmapDrawable) session.desktopRendererUi.getDrawable()).getBitmap().getPixel(5, 5);
  }

  @Test
  public void connectShowsTheDesktopAndSendsInput() {
    RemoteSessionActivity session = connect();
    // the manager waits behind its loading view while the session runs
    assertEquals(View.GONE, manager.binding.rlRemoteManager.getVisibility());
    assertEquals(View.VISIBLE, manager.binding.rlLoading.getVisibility());
    assertTrue(shadowOf(session.getWindow()).getFlag(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON));

    assertEquals(Color.RED, shownPixel(session));
    desktop.frame(frame(Color.BLUE));
    AppHost.settle();
    assertEquals(Color.BLUE, shownPixel(session));

    // a tap is a left click
    long now = SystemClock.uptimeMillis();
    session.desktopRendererUi.dispatchTouchEvent(
        MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 20, 20, 0));
    session.desktopRendererUi.dispatchTouchEvent(
        MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 20, 20, 0));
    assertTrue(desktop.inputs().contains("button 1 down"));

    // zoom toggles 2.5x and 1x
    session.binding.zoomButton.performClick();
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    assertEquals(2.5f, session.desktopRendererUi.getScale(), 0.01f);
    assertEquals(R.drawable.ic_zoom_out,
        shadowOf(session.binding.zoomButton.getDrawable()).getCreatedFromResId());
    session.binding.zoomButton.performClick();
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    assertEquals(1f, session.desktopRendererUi.getScale(), 0.01f);

    // the keyboard button hides the menu bar and sends typed keys
    click(session, R.string.rm_session_keyboard);
    assertEquals(View.GONE, session.binding.rlMenu.getVisibility());
    session.binding.keyboardHack.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_A));
    assertTrue(desktop.inputs().contains("key 97"));

    // Back asks to disconnect; yes ends the session and brings the manager back
    session.onBackPressed();
    yes();
    assertTrue(session.isFinishing());
    assertEquals(View.VISIBLE, manager.binding.rlRemoteManager.getVisibility());
    assertEquals(View.GONE, manager.binding.rlLoading.getVisibility());
  }

  private static void click(RemoteSessionActivity session, int text) {
    ArrayList<View> found = new ArrayList<>();
    session.binding.getRoot().findViewsWithText(found,
        session.getString(text), View.FIND_VIEWS_WITH_TEXT);
    found.get(0).performClick();
    AppHost.settle();
  }

  private static ControlPanelBinding panel(RemoteSessionActivity session) {
    assertTrue(session.getMenuDialog().isShowing());
    return session.getSettingsMenuBinding();
  }

  private static void yes() {
    ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog())
        .getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    AppHost.settle();
  }

  @Test
  public void settingsPanelQualityKeyCombosAndRestart() {
    RemoteSessionActivity session = connect();
    int accent = ContextCompat.getColor(session, R.color.colorAccent);
    click(session, R.string.rm_session_more);
    // quality 2 is the default
    assertEquals(accent, panel(session).secondButton.getCurrentTextColor());
    assertFalse(accent == panel(session).fourthButton.getCurrentTextColor());
    panel(session).fourthButton.performClick();
    assertEquals(1, desktop.quality());
    assertFalse(session.getMenuDialog().isShowing());
    click(session, R.string.rm_session_more);
    assertEquals(accent, panel(session).fourthButton.getCurrentTextColor());
    assertFalse(accent == panel(session).secondButton.getCurrentTextColor());
    panel(session).thirdButton.performClick();
    assertEquals(3, desktop.quality());

    for (int i = 0; i < 3; i++) {
      click(session, R.string.rm_session_more);
      Button[] combos = {panel(session).fifthButton, panel(session).sixthButton,
          panel(session).seventhButton};
      combos[i].performClick();
    }
    assertEquals(List.of("AltTab", "CtrlAltDel", "CtrlEsc"), desktop.keyCombos());

    click(session, R.string.rm_session_more);
    panel(session).firstButton.performClick();
    yes();
    assertEquals(1, desktop.reboots());
  }

  @Test
  public void monitorsAreListedOnceKnownAndChosen() {
    RemoteSessionActivity session = connect();
    desktop.monitorCount(-1);
    click(session, R.string.rm_session_more);
    Spinner spinner = panel(session).spinner;
    assertEquals(View.GONE, spinner.getVisibility());
    desktop.monitorCount(3);
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    assertEquals(View.VISIBLE, spinner.getVisibility());
    List<Object> items = new ArrayList<>();
    for (int i = 0; i < spinner.getCount(); i++) {
      items.add(spinner.getItemAtPosition(i));
    }
    assertEquals(List.of("Select a monitor", "All monitors", "Monitor 1", "Monitor 2"), items);
    spinner.setSelection(3);
    AppHost.settle();
    assertEquals(2, desktop.monitor());
  }
}
