/*
 * Drives a TouchMouseEmulator on a real PhotoView by dispatching synthetic MotionEvents to the
 * view. Every call the emulator makes on a fake DesktopInput is recorded as a string in sent. Time
 * passes only when the main looper's clock is advanced with idle, which lets the tests pin down
 * the emulator's timing thresholds: a left button release about 200 ms after a tap, a long press
 * at 400 ms, and throttled moves. They also pin its distance rules: a move of 30 px makes a touch
 * a movement, and the tests fix where the double-click distance lies. Each test builds its gesture
 * from touch, tap and secondFingerDown, then compares the whole recorded sequence.
 */
package app.remote.input;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.brinelix.fcc.DesktopInput;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import uk.co.senab.photoview.PhotoView;

/** Touches on the desktop's PhotoView while controlling, as mouse input on DesktopInput. */
@RunWith(RobolectricTestRunner.class)
public class TouchMouseEmulatorTest {
  /**
   * Holds one entry per DesktopInput call, in call order: "<button> down", "<button> up" or
   * "move". The move coordinates are not recorded.
   */
  private final List<String> sent = new ArrayList<>();
  private PhotoView view;

  @Before
  public void setUp() {
    view = new PhotoView(RuntimeEnvironment.getApplication());
    // A 200x100 bitmap laid out at exactly 200x100 keeps view coordinates and image coordinates at
    // the same scale.
    view.setImageBitmap(Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888));
    view.layout(0, 0, 200, 100);
    // The emulator is not stored anywhere; the tests reach it only through touch events dispatched
    // to the view.
    TouchMouseEmulator emulator = new TouchMouseEmulator(view);
    emulator.emulationEnabled = true;
    emulator.desktopInput = new DesktopInput() {
      @Override
      public void sendMouseButton(int button, boolean down) {
        sent.add(button + (down ? " down" : " up"));
      }

      @Override
      public void sendMouseMovement(float x, float y, int buttons, boolean simple) {
        sent.add("move");
      }

      @Override
      public void getRemoteCursorPosition(int[] position) {
      }
    };
  }

  private void touch(int action, float x, float y) {
    long now = SystemClock.uptimeMillis();
    // Down time and event time are the same, so how long a gesture lasts comes only from idle
    // advancing the looper clock.
    view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
  }

  private void tap(float x, float y) {
    touch(MotionEvent.ACTION_DOWN, x, y);
    touch(MotionEvent.ACTION_UP, x, y);
  }

  private void idle(long millis) {
    // Advances the main looper's clock and runs any delayed messages that fall due, such as the
    // emulator's click-release and long-press timers.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
  }

  private void assertSent(String... events) {
    assertEquals(Arrays.asList(events), sent);
  }

  @Test
  public void tapIsALeftClickReleasedAfterTheClickDelay() {
    tap(10, 10);
    assertSent("1 down");
    // At 199 ms the release is still pending. By 699 ms it has gone out, and the test after next
    // shows it is sent by 201 ms.
    idle(199);
    assertSent("1 down");
    idle(500);
    assertSent("1 down", "1 up");
  }

  @Test
  public void longPressIsOnlyARightClick() {
    touch(MotionEvent.ACTION_DOWN, 10, 10);
    // At 399 ms nothing has been sent. One more millisecond reaches 400 ms and fires the long
    // press, so button 4's down and up both appear and no button 1 event does.
    idle(399);
    assertSent();
    idle(1);
    touch(MotionEvent.ACTION_UP, 10, 10);
    idle(500);
    assertSent("4 down", "4 up");
  }

  @Test
  public void secondTapNearbyWithinTheDelayIsADoubleClick() {
    tap(10, 10);
    // The second tap lands about 14 px from the first, which counts as nearby. The first click's
    // release is sent at once, followed by "9 down", and the double click ends with "1 up".
    tap(20, 20);
    idle(500);
    assertSent("1 down", "1 up", "9 down", "1 up");

    // 40 px away, the second tap is a click of its own.
    sent.clear();
    tap(10, 10);
    tap(50, 10);
    idle(500);
    assertFalse(sent.contains("9 down"));
  }

  @Test
  public void tapThenDragHoldsTheLeftButtonWhileMoving() {
    tap(10, 10);
    touch(MotionEvent.ACTION_DOWN, 10, 10);
    touch(MotionEvent.ACTION_MOVE, 50, 10); // past the 30 px threshold: dragging
    touch(MotionEvent.ACTION_MOVE, 60, 10);
    touch(MotionEvent.ACTION_UP, 60, 10);
    assertEquals(Arrays.asList("1 down", "move", "1 up"), sent.subList(0, 3));
  }

  @Test
  public void secondFingerEndsADragAndReleasesTheButton() {
    tap(10, 10);
    touch(MotionEvent.ACTION_DOWN, 10, 10);
    touch(MotionEvent.ACTION_MOVE, 50, 10);
    // Putting a second pointer down in the middle of a drag releases button 1 straight away.
    secondFingerDown();
    assertSent("1 down", "1 up");

    // The gesture is over: lifting the finger sends nothing more.
    touch(MotionEvent.ACTION_UP, 50, 10);
    idle(500);
    assertSent("1 down", "1 up");
  }

  @Test
  public void aSecondFingerCancelsTheRightClick() {
    touch(MotionEvent.ACTION_DOWN, 10, 10);
    secondFingerDown();
    idle(500);
    assertSent();
  }

  @Test
  public void underThirtyPixelsATouchIsATapPastThemAMoveWithoutButtons() {
    touch(MotionEvent.ACTION_DOWN, 10, 10);
    // A 25 px move is below the 30 px threshold, so the touch is still treated as a plain tap.
    touch(MotionEvent.ACTION_MOVE, 35, 10);
    touch(MotionEvent.ACTION_UP, 35, 10);
    idle(500);
    assertSent("1 down", "1 up");

    // Past 30 px: the moves go out at once and once more, throttled; held long, no right click.
    sent.clear();
    touch(MotionEvent.ACTION_DOWN, 10, 10);
    // Exactly 30 px is enough to make this a movement. No button goes down, and even holding for
    // 500 ms sends no long-press click.
    touch(MotionEvent.ACTION_MOVE, 40, 10);
    touch(MotionEvent.ACTION_MOVE, 60, 10);
    idle(500);
    touch(MotionEvent.ACTION_UP, 60, 10);
    assertSent("move", "move");
  }

  @Test
  public void aTapAfterTheFirstOnesReleaseIsAClickOfItsOwn() {
    tap(10, 10);
    idle(201);
    tap(10, 10);
    idle(500);
    assertSent("1 down", "1 up", "1 down", "1 up");
  }

  /**
   * Builds a two-pointer ACTION_POINTER_DOWN for pointer index 1 (id 1, x 100); pointer 0 keeps
   * its default coordinates of 0,0. The remaining obtain arguments are meta and button state 0,
   * precision 1, and device, edge flags, source and flags all 0.
   */
  private void secondFingerDown() {
    MotionEvent.PointerProperties[] properties = {
        new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
    properties[1].id = 1;
    MotionEvent.PointerCoords[] coords = {
        new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
    coords[1].x = 100;
    long now = SystemClock.uptimeMillis();
    view.dispatchTouchEvent(MotionEvent.obtain(now, now,
        MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2,
        properties, coords, 0, 0, 1f, 1f, 0, 0, 0, 0));
  }
}
