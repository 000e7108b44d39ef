package app.remote.input;

import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.brinelix.fcc.DesktopInput;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * TouchMouseEmulator converts touch events from the screen into mouse movements, clicks, and other interactions
 * that can be sent to a remote system. It supports basic mouse operations like left click, right click, and drag,
 * and uses time and gesture duration to determine the intent behind touches.
 */
public class TouchMouseEmulator implements View.OnTouchListener {
    // delay for left mouse up on single left click, e.g. 200ms
    private static final long CLICK_DELAY_MILLIS = 200;
    /**
     * A touch held this long without moving past the threshold becomes a right click.
     */
    private static final long RIGHT_CLICK_DELAY_MILLIS = 400;
    /**
     * Moving past this radius turns a touch into a move or a drag and cancels the pending right
     * click.
     */
    private static final float RECOGNIZION_MOVE_DELTA = 30; // in screen pixels
    /**
     * Distances are compared squared, so 30 px becomes 900.
     */
    private static final float RECOGNIZION_MOVE_DELTA_SQUARED = RECOGNIZION_MOVE_DELTA * RECOGNIZION_MOVE_DELTA; // in screen pixels
    private static final String TAG = "BrinelixMouseEmulatio";

    // states of the touch gesture recognition
    public enum MouseState {
        none,                   // no gesture active / ready to react upon

        dragging,               // left mouse button down, forwarding touch movements (drag)

        waitingForLongClick,    // touch down, waiting for a long press (right click) or touch up (left click)

        waitingDragging,        // second tap with the left mouse button still pressed, waiting for a move (drag) or touch up (double click)

        moving,                 // only moves being forwarded
    }

    public final PhotoViewAttacher attacher;
    /**
     * Created with the current thread's Looper. All delayed tasks run on the thread that built
     * this object.
     */
    public final Handler handler = new Handler();
    public DesktopInput desktopInput = null;
    /**
     * Non-null while a right click is pending. cancelLongPress and RightClickTask clear it.
     */
    public Runnable longPressTask = null;
    /**
     * Non-null from a tap's UP until its delayed left release runs. A new DOWN in that window is
     * treated as a second tap.
     */
    public Runnable clickTask = null;

    /**
     * When false, touches only update lastAbsoluteCoord and go to the attacher. When true,
     * single-finger gestures become mouse input.
     */
    public boolean emulationEnabled;

    public long lastClickTime = 0;
    public MouseState state;
    /**
     * True while one MoveFlushTask is pending. At most one is scheduled at a time.
     */
    public boolean moveScheduled = false;
    /**
     * Remote cursor position minus the remote point under the touch-down. It makes moves relative
     * to where the cursor already is.
     */
    public PointF offset = new PointF();
    public PointF downPoint = new PointF();
    public PointF lastPoint = new PointF();

    // last touch position relative to the displayed image, used for the long click
    public PointF lastAbsoluteCoord = new PointF();

    public TouchMouseEmulator(PhotoView photoView) {
        attacher = (PhotoViewAttacher) photoView.getIPhotoViewImplementation();

        // Reached through onSingleTapConfirmed, which GestureFilterListener passes on only without
        // emulation. The tap then stays PhotoView's; onTouch has already stored its position.
        photoView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
            @Override
            public void onPhotoTap(View view, float x, float y) {
                Log.d(TAG, "onPhotoTap, x:" + x + " y:" + y);
            }
        });

        // With emulation on, this returns false and the timed RightClickTask handles long presses
        // instead.
        photoView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (emulationEnabled) {
                    return false;
                }
                Log.d(TAG, "onLongClick, lastAbsoluteCoord:" + lastAbsoluteCoord);
                if (photoView.getDrawable() == null)
                    return false;
                float w = photoView.getDrawable().getIntrinsicWidth();
                float h = photoView.getDrawable().getIntrinsicHeight();

                // lastAbsoluteCoord is a fraction from 0 to 1 of the displayed image. For example,
                // 0.5 on a 1920 px wide image gives x 960.
                int xAbs = (int) (lastAbsoluteCoord.x * w);
                int yAbs = (int) (lastAbsoluteCoord.y * h);
                Log.d(TAG, "onPhotoTap, xAbs:" + xAbs + " yAbs:" + yAbs);

                Log.d(TAG, "rightClick(), x:" + xAbs + " y:" + yAbs);
                if (desktopInput != null) {
                    desktopInput.sendMouseButton(4, true, xAbs, yAbs);
                    desktopInput.sendMouseButton(4, false, xAbs, yAbs);
                }
                return true;
            }
        });

        photoView.setOnTouchListener(this);
    }

    @Override
    public boolean onTouch(final View view, final MotionEvent event) {
        if (!emulationEnabled) {
            // Only touches inside the displayed image rect update the coordinate. Touches outside
            // it keep the last value.
            RectF rect = attacher.getDisplayRect();
            if (rect != null) {
                float x = event.getX();
                float y = event.getY();
                if (rect.contains(x, y)) {
                    lastAbsoluteCoord.x = ((x - rect.left) / rect.width());
                    lastAbsoluteCoord.y = ((y - rect.top) / rect.height());
                }
            }
        } else {
            int pointerCount = event.getPointerCount();
            int action = event.getAction();
            float x = event.getX();
            float y = event.getY();

            Log.d(TAG, "onTouch, event:" + event);

            // More than one finger ends the gesture. A held left button is released first so it
            // does not stay pressed on the remote side.
            if (pointerCount != 1) {
                if (state == MouseState.dragging || state == MouseState.waitingDragging) {
                    sendLeftUp();
                }
                resetState();

                Log.d(TAG, "ignoring event, pointerCount: " + pointerCount);
            } else if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE || action == MotionEvent.ACTION_UP) {
                if (action == MotionEvent.ACTION_DOWN) {
                    long timeDiffSinceLastClick = System.currentTimeMillis() - lastClickTime;
                    float distanceSinceLastClick = (float) Math.sqrt(distanceSquared(downPoint.x, downPoint.y, x, y));
                    Log.d(TAG, "state:" + state + " timeDiffSinceLastClick:" + timeDiffSinceLastClick + " distanceSinceLastClick:" + distanceSinceLastClick);
                    // A second tap counts only while the first tap's release is still pending
                    // (clickTask), within CLICK_DELAY_MILLIS of that tap's UP and within
                    // RECOGNIZION_MOVE_DELTA pixels of its DOWN.
                    if (state == MouseState.none && timeDiffSinceLastClick < CLICK_DELAY_MILLIS && distanceSinceLastClick < RECOGNIZION_MOVE_DELTA && clickTask != null) {
                        // second tap: keep the left button of the first click pressed
                        setState(MouseState.waitingDragging);
                        downPoint.set(x, y);

                        Log.d(TAG, "emit left down");
                        if (clickTask != null) {
                            handler.removeCallbacks(clickTask);
                        }
                        clickTask = null;
                    } else {
                        downPoint.set(x, y);

                        setState(MouseState.waitingForLongClick);
                        // Every fresh touch arms a right click. It fires unless the finger moves
                        // or lifts first.
                        longPressTask = new RightClickTask(this);
                        handler.postDelayed(longPressTask, RIGHT_CLICK_DELAY_MILLIS);
                    }
                }
                if (action == MotionEvent.ACTION_MOVE) {
                    // Movement below the threshold is ignored until a move or drag is recognised.
                    if (state != MouseState.moving && state != MouseState.dragging) {
                        if (distanceSquared(downPoint.x, downPoint.y, x, y) >= RECOGNIZION_MOVE_DELTA_SQUARED) {
                            if (state == MouseState.waitingDragging) {
                                setState(MouseState.dragging);
                            } else if (state != MouseState.moving) {
                                setState(MouseState.moving);
                            }

                            cancelLongPress();

                            offset.x = 0;
                            offset.y = 0;
                            // Anchors the gesture. At the threshold, the remote point under the
                            // down position is mapped onto the current remote cursor. For example,
                            // cursor at (500,300) and down at remote (100,100) give an offset of
                            // (400,200).
                            PointF downImgPoint = toRemoteCoord(downPoint.x, downPoint.y, false);
                            if (downImgPoint != null) {
                                // Without desktopInput, the cursor is taken as 0,0.
                                int[] mousePos = {0, 0};
                                if (desktopInput != null) {
                                    desktopInput.getRemoteCursorPosition(mousePos);
                                }
                                offset = new PointF(mousePos[0] - downImgPoint.x, mousePos[1] - downImgPoint.y);
                                lastPoint.set(x, y);
                            }
                        }
                    } else {
                        // throttle the moves sent to the server
                        lastPoint.set(x, y);

                        // Drags schedule their flush less often than plain moves: 150 ms instead
                        // of 75 ms.
                        int delay = state == MouseState.moving ? 75 : 150;

                        // Each move is sent at once with simple set. The scheduled task later
                        // sends the last point with simple false.
                        sendMove(lastPoint.x, lastPoint.y, true);

                        if (!moveScheduled) {
                            moveScheduled = true;
                            Runnable moveTask = new MoveFlushTask(this);
                            handler.postDelayed(moveTask, delay);
                        }
                    }
                }
                if (action == MotionEvent.ACTION_UP) {
                    cancelLongPress();
                    // The second tap was lifted without moving, so the held button is released and
                    // a double click is sent.
                    if (state == MouseState.waitingDragging) {
                        Log.d(TAG, "emit left up");
                        sendLeftUp();
                        // inject a double click
                        if (desktopInput != null) {
                            Log.d(TAG, "leftDoubleClick()");
                            desktopInput.sendMouseButton(9, true);
                            desktopInput.sendMouseButton(1, false);
                        }
                        resetState();
                    } else if (state == MouseState.waitingForLongClick) {
                        Log.d(TAG, "emit left click");

                        if (desktopInput != null) {
                            Log.d(TAG, "leftDown()");
                            desktopInput.sendMouseButton(1, true);
                        }

                        // resetState zeroes lastClickTime, so it must run before the time is
                        // recorded below.
                        resetState();

                        // the click time is taken on UP, the left button is released after CLICK_DELAY_MILLIS
                        lastClickTime = System.currentTimeMillis();
                        clickTask = new LeftClickReleaseTask(this);
                        handler.postDelayed(clickTask, CLICK_DELAY_MILLIS);
                    } else if (state == MouseState.moving) {
                        resetState();
                    } else if (state == MouseState.dragging) {
                        Log.d(TAG, "emit left up");
                        sendLeftUp();
                        resetState();
                    }
                }
            } else {
                Log.d(TAG, "ignoring event, action: " + action);
            }
        }

        // Multi-touch events and single-finger non-move events always reach the attacher. Only
        // single-finger moves are withheld in emulation mode.
        boolean moves = (event.getPointerCount() == 1 && event.getAction() == MotionEvent.ACTION_MOVE);
        // in emulation mode single-finger moves are not passed on to the attacher
        if (!moves || !emulationEnabled) {
            attacher.onTouch(view, event);
        }
        // The event is always consumed.
        return true;
    }

    public final void setState(MouseState newState) {
        Log.d(TAG, "setting state to:" + newState);
        this.state = newState;
    }

    /**
     * Returns to none, drops a pending right click, closes the double-tap window and flushes a
     * pending move. clickTask is not cancelled here.
     */
    public final void resetState() {
        setState(MouseState.none);
        cancelLongPress();

        lastClickTime = 0;

        if (moveScheduled) {
            moveScheduled = false;

            sendMove(lastPoint.x, lastPoint.y, false);
        }

        offset = new PointF(0, 0);
    }

    public final void cancelLongPress() {
        if (longPressTask != null) {
            handler.removeCallbacks(longPressTask);
        }
        longPressTask = null;
    }

    /**
     * Converts the coordinates from a MotionEvent to coordinates used to
     * display the remote cursor graphic.
     */
    public final PointF toRemoteCoord(float x, float y, boolean clampToScreen) {
        // Maps view pixels to remote image pixels. For a 1920 px image in a 960 px view, ratio is
        // 0.5. With attacher.getScale() at 1, scale is 2, so touch x 100 gives 200 plus offset.x.
        ImageView view = attacher.getImageView();
        Drawable drawable = view.getDrawable();
        // Null while no image is shown. Callers then send nothing.
        if (drawable == null) {
            return null;
        }

        float w = drawable.getIntrinsicWidth();
        float h = drawable.getIntrinsicHeight();
        float ratio = Math.min(view.getWidth() / w, view.getHeight() / h);
        float scale = 1 / (attacher.getScale()) / ratio;

        PointF res = new PointF(x * scale + offset.x, y * scale + offset.y);
        if (clampToScreen) {
            // Clamped to just inside the last pixel, for example 1919.5 for a 1920 px wide image.
            float maxX = w - 0.5f;
            float maxY = h - 0.5f;
            if (res.x < 0) res.x = 0;
            if (res.x > maxX) res.x = maxX;
            if (res.y < 0) res.y = 0;
            if (res.y > maxY) res.y = maxY;
        }
        return res;
    }

    public final void sendMove(float x, float y, boolean simple) {
        if (desktopInput == null) {
            return;
        }
        PointF absPoint = toRemoteCoord(x, y, true);
        if (absPoint == null) {
            return;
        }
        Log.d(TAG, "move, x:" + absPoint.x + " y:" + absPoint.y);
        desktopInput.sendMouseMovement(absPoint.x, absPoint.y, 0, simple);
    }

    public final void sendLeftUp() {
        if (desktopInput == null) {
            return;
        }
        Log.d(TAG, "leftUp()");
        desktopInput.sendMouseButton(1, false);
    }

    /**
     * Returns the squared distance; take the square root for pixels.
     */
    public float distanceSquared(float x1, float y1, float x2, float y2) {
        return (float) (Math.pow(x2 - x1, 2) + Math.pow(y2 - y1, 2));
    }

}
