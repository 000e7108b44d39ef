/*
 * Robolectric tests that join a hosted session as the app's client and check how
 * SessionDesktopFragment shows the shared desktop and turns touches and keys into input for the
 * host. join runs before each test: it hosts session 4711 through EngineServer, starts
 * SessionService for it and opens SessionActivity, whose current fragment is the one under test.
 * Each test drives the host side through hosted (present, control, frames) and the app side
 * through the fragment's views. After each host change it calls AppHost.settle, so the app has
 * handled the change before anything is asserted. inputs() reads back, in order, what the host's
 * desktop received, so every expected list depends on order.
 */
package com.brinelix.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.brinelix.AppHost;
import com.brinelix.SessionService;
import com.brinelix.activities.SessionActivity;
import com.brinelix.standin.EngineServer;
import com.openscape.oswebcollab.R;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The desktop view of a session: a shared desktop shown, controlled with touches and keys. */
@RunWith(RobolectricTestRunner.class)
public class SessionDesktopTest {
  /**
   * The host's side of session 4711; tests change what it shares and who controls, and read the
   * desktop input it got.
   */
  private EngineServer.HostedSession hosted;
  private SessionDesktopFragment fragment;

  @Before
  public void join() {
    // The service is asked to join 4711, the id hosted on the next line, as Ann; the activity
    // starts only once AppHost.service and settle have run for it.
    AppHost.reset();
    hosted = EngineServer.host(4711, "Host");
    Application app = RuntimeEnvironment.getApplication();
    app.startService(new Intent(app, SessionService.class)
        .putExtra("name", "Ann").putExtra("sessionId", 4711));
    AppHost.service();
    AppHost.settle();
    SessionActivity activity =
        AppHost.start(SessionActivity.class, new Intent(app, SessionActivity.class));
    // The cast holds only if the activity shows the desktop fragment right after joining;
    // otherwise every test fails here with ClassCastException.
    fragment = (SessionDesktopFragment) activity.currentFragment;
  }

  /**
   * Gives View.VISIBLE, INVISIBLE or GONE for a child of the fragment's root view.
   */
  private int visibility(int id) {
    return fragment.getView().findViewById(id).getVisibility();
  }

  /** The host shares its screen and lets the app's client (2) control it. */
  private void control() {
    // The settle after both calls lets the app take in the presenter and the controller before the
    // test taps or types.
    hosted.present(1);
    hosted.control(2, 1);
    AppHost.settle();
  }

  private List<String> inputs() {
    return hosted.desktop().inputs();
  }

  /**
   * A down and an up at (10, 10) share one timestamp, then the main looper runs 500 ms ahead, so
   * anything the tap posted with a delay has run before inputs are checked.
   */
  private void tapDesktop() {
    long now = SystemClock.uptimeMillis();
    fragment.photoView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
    fragment.photoView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 10, 0));
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
  }

  private void type(int action, int keyCode, int metaState) {
    // Both times and the repeat count are 0; only the action, key code and meta state vary between
    // calls.
    fragment.inputController.captureView.dispatchKeyEvent(
        new KeyEvent(0, 0, action, keyCode, 0, metaState));
  }

  /** Touches a key of an on-screen keyboard (as KeyboardView sees a finger on it). */
  private void press(KeyboardView keyboard, int code) {
    // Hits the centre of the first key whose first code matches (for a key at x 0 with width 100,
    // x is 50) and lifts 50 ms later. A code missing from the layout fails the test with "no key"
    // and the code.
    for (Keyboard.Key key : keyboard.getKeyboard().getKeys()) {
      if (key.codes[0] == code) {
        float x = key.x + key.width / 2f;
        float y = key.y + key.height / 2f;
        long now = SystemClock.uptimeMillis();
        keyboard.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        keyboard.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        return;
      }
    }
    throw new AssertionError("no key " + code);
  }

  @Test
  public void aSharedDesktopIsLoadingUntilItsFirstFrameThenShown() {
    // Before anyone presents, only the no-sharing view is shown.
    assertEquals(View.VISIBLE, visibility(R.id.desktop_no_sharing));

    hosted.present(1);
    AppHost.settle();
    assertEquals(View.VISIBLE, visibility(R.id.desktop_loading));
    assertEquals(View.INVISIBLE, visibility(R.id.desktop_no_sharing));

    // The frame is 40 by 30 and all blue, so (20, 15), its centre, must come out blue in
    // photoView.
    Bitmap frame = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
    frame.eraseColor(Color.BLUE);
    hosted.desktop().frame(frame);
    AppHost.settle();
    assertEquals(View.GONE, visibility(R.id.desktop_loading));
    Bitmap shown = ((BitmapDrawable) fragment.photoView.getDrawable()).getBitmap();
    assertEquals(Color.BLUE, shown.getPixel(20, 15));

    // -1 ends the presenting; the drawable stays a BitmapDrawable but holds no bitmap.
    hosted.present(-1);
    AppHost.settle();
    assertEquals(View.VISIBLE, visibility(R.id.desktop_no_sharing));
    assertNull(((BitmapDrawable) fragment.photoView.getDrawable()).getBitmap());
  }

  @Test
  public void whileControllingTouchesAreMouseInputUntilControlEnds() {
    hosted.present(1);
    AppHost.settle();
    // Before control is granted, a tap sends nothing and the keyboard button stays hidden.
    tapDesktop();
    assertEquals(View.GONE, fragment.showKeyboardButton.getVisibility());
    assertTrue(inputs().isEmpty());

    hosted.control(2, 1);
    AppHost.settle();
    assertEquals(View.VISIBLE, fragment.showKeyboardButton.getVisibility());
    tapDesktop();
    assertEquals(Arrays.asList("button 1 down", "button 1 up"), inputs());

    // The keyboard is open when control ends, so this checks that losing control also closes it;
    // the tap afterwards adds nothing, leaving the two entries from before.
    fragment.showKeyboardButton.performClick();
    hosted.control(-1, -1);
    AppHost.settle();
    assertFalse(fragment.inputController.isMinorVisible());
    assertEquals(View.GONE, fragment.showKeyboardButton.getVisibility());
    tapDesktop();
    assertEquals(2, inputs().size());
  }

  @Test
  public void theKeyboardsSendTextAndKeysAndBackClosesThemInTurn() {
    control();
    fragment.showKeyboardButton.performClick();
    assertTrue(fragment.inputController.isMinorVisible());
    assertEquals(View.VISIBLE, fragment.inputController.captureView.getVisibility());
    assertEquals(View.GONE, fragment.showKeyboardButton.getVisibility());
    assertTrue(shadowOf((InputMethodManager) fragment.getActivity()
        .getSystemService(Context.INPUT_METHOD_SERVICE)).isSoftInputVisible());

    // A down and up of A give the single entry "key 97", the character a. Enter gives a raw entry
    // whose fields read: character 10, key code 66, meta state 0, action 0 for down (1 for up),
    // then one more field that stays 0 here.
    type(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A, 0);
    type(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_A, 0);
    type(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER, 0);
    // On the minor keyboard, code 0 switches to the major one; F1 (131) from the major keyboard
    // comes out as a raw down and up with character 0.
    press(fragment.inputController.minorKeyboard.keyboardView, 0); // to the major keyboard
    assertTrue(fragment.inputController.isMajorVisible());
    assertFalse(fragment.inputController.isMinorVisible());
    press(fragment.inputController.majorKeyboard.keyboardView, 131); // F1
    assertEquals(Arrays.asList("key 97", "raw 10 66 0 0 0", "raw 0 131 0 0 0", "raw 0 131 0 1 0"),
        inputs());

    // Back goes one step at a time: first major to minor, then the minor hidden with the capture
    // view still shown, then the capture view hidden and the button back.
    fragment.getActivity().onBackPressed(); // the major keyboard gives way to the minor one
    assertTrue(fragment.inputController.isMinorVisible());
    KeyEvent back = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);
    fragment.inputController.captureView.dispatchKeyEventPreIme(back);
    assertFalse(fragment.inputController.isMinorVisible());
    assertEquals(View.VISIBLE, fragment.inputController.captureView.getVisibility());
    fragment.inputController.captureView.dispatchKeyEventPreIme(back);
    assertEquals(View.GONE, fragment.inputController.captureView.getVisibility());
    assertEquals(View.VISIBLE, fragment.showKeyboardButton.getVisibility());
  }

  @Test
  public void stickyModifiersOfTheMinorKeyboardMakePrintableKeysRaw_itsOtherKeysPressAndRelease() {
    control();
    fragment.showKeyboardButton.performClick();
    KeyboardView minor = fragment.inputController.minorKeyboard.keyboardView;

    // While Ctrl (113) is toggled on, C goes raw as character 99 with key code 31, between a raw
    // Ctrl down and up; with Ctrl off, a lone C up gives "key 99". Alt (57) and Meta (117) wrap C
    // the same way, but only the up is typed, so each gives one raw entry.
    press(minor, 113); // Ctrl on
    type(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_C, 0);
    type(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_C, 0);
    press(minor, 113); // Ctrl off
    type(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_C, 0);
    for (int modifier : new int[] {57, 117}) { // Alt, Meta
      press(minor, modifier);
      type(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_C, 0);
      press(minor, modifier);
    }
    // Keys that are not modifiers send a raw down and up in one press.
    press(minor, 111); // Esc
    press(minor, 22); // right arrow
    assertEquals(Arrays.asList("raw 0 113 0 0 0", "raw 99 31 0 0 0", "raw 99 31 0 1 0",
        "raw 0 113 0 1 0", "key 99", "raw 0 57 0 0 0", "raw 99 31 0 1 0", "raw 0 57 0 1 0",
        "raw 0 117 0 0 0", "raw 99 31 0 1 0", "raw 0 117 0 1 0",
        "raw 0 111 0 0 0", "raw 0 111 0 1 0", "raw 0 22 0 0 0", "raw 0 22 0 1 0"), inputs());

    press(minor, 1); // closes both keyboards
    assertFalse(fragment.inputController.isMinorVisible());
    assertEquals(View.GONE, fragment.inputController.captureView.getVisibility());
    assertEquals(View.VISIBLE, fragment.showKeyboardButton.getVisibility());
  }

  @Test
  public void aKeyWithCtrlOrAltNotHeldGetsItPressedAndReleasedAroundIt() {
    control();
    fragment.showKeyboardButton.performClick();
    // The 12288 in the expected list is this value: META_CTRL_ON 4096 plus META_CTRL_LEFT_ON 8192.
    // Alt's 18 is META_ALT_ON 2 plus META_ALT_LEFT_ON 16.
    int ctrl = KeyEvent.META_CTRL_ON | KeyEvent.META_CTRL_LEFT_ON;

    // With Ctrl only in the meta state, left arrow (21) gets a Ctrl down and up made up around it,
    // and Alt+F4 (134) likewise gets Alt (57) around it.
    type(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT, ctrl);
    type(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_F4, KeyEvent.META_ALT_ON | KeyEvent.META_ALT_LEFT_ON);
    // Once Ctrl is held on the device, its own down and up give the Ctrl entries and left arrow is
    // not wrapped a second time, so this part yields the same three entries.
    type(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_CTRL_LEFT, 0); // held on the device keyboard
    type(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT, ctrl);
    type(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_CTRL_LEFT, 0);
    // A multi-character event gives one "key" entry per character: 104 for h, 233 for é.
    fragment.inputController.captureView.dispatchKeyEvent(new KeyEvent(0, "hé", 0, 0));

    assertEquals(Arrays.asList("raw 0 113 0 0 0", "raw 0 21 12288 0 0", "raw 0 113 0 1 0",
        "raw 0 57 0 0 0", "raw 0 134 18 0 0", "raw 0 57 0 1 0",
        "raw 0 113 0 0 0", "raw 0 21 12288 0 0", "raw 0 113 0 1 0", "key 104", "key 233"), inputs());
  }
}
