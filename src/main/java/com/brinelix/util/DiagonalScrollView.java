/*
 * Scrolls its single child in both directions at once. onInterceptTouchEvent takes a gesture from
 * the child once it moves further than the touch slop, and onTouchEvent turns each move into a
 * scrollBy. scrollTo clamps every position to the child's overhang, and onScrollChanged then tells
 * the listeners. lastX and lastY are shared by both touch methods.
 */
package com.brinelix.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import java.util.ArrayList;

/**
 * A frame that scrolls its one child along both axes at once: a drag moves the content in any
 * direction, within the child's bounds. Every scroll change is reported to the listeners.
 */
public class DiagonalScrollView extends FrameLayout {

    public interface OnScrollListener {
        /**
         * Gets the new scroll position first and the old one after, on both axes.
         */
        void onHorizontalScroll(int l, int t, int oldl, int oldt);
    }

    /**
     * Listeners are called by a for-each over this list, so adding or removing one from inside a
     * callback throws ConcurrentModificationException.
     */
    public final ArrayList<OnScrollListener> listeners = new ArrayList<>();

    private final int touchSlop;
    private float lastX, lastY;
    private boolean dragging;

    public DiagonalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    protected void measureChildWithMargins(View child, int parentWidthMeasureSpec, int widthUsed,
                                           int parentHeightMeasureSpec, int heightUsed) {
        // The child takes the size it wants in both directions; what exceeds the frame is scrolled.
        int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        child.measure(unspecified, unspecified);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = ev.getX();
                lastY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Example with a slop of 8: down at (100, 100), move to (105, 109); 9 > 8 on y, so
                // the gesture is taken. The start point then moves to the current point, so the
                // first scroll does not jump by the slop.
                if (Math.abs(ev.getX() - lastX) > touchSlop || Math.abs(ev.getY() - lastY) > touchSlop) {
                    dragging = true;
                    lastX = ev.getX();
                    lastY = ev.getY();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                break;
        }
        // Returning true takes the gesture from the child, and its remaining events go to
        // onTouchEvent.
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = ev.getX();
                lastY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                // The content follows the finger: dragging 10 pixels left gives lastX - x = 10, so
                // the view scrolls 10 to the right. Each step is rounded on its own.
                scrollBy(Math.round(lastX - ev.getX()), Math.round(lastY - ev.getY()));
                lastX = ev.getX();
                lastY = ev.getY();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                return true;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public void scrollTo(int x, int y) {
        // Keeps the content inside the frame: at most the child's overhang on each axis.
        View child = getChildCount() > 0 ? getChildAt(0) : null;
        // Example: a child 1200 wide in a frame 800 wide gives maxX 400, so scrollTo(500, y) lands
        // at 400 and a negative x at 0; a child narrower than the frame cannot scroll at all.
        int maxX = child != null ? Math.max(0, child.getWidth() - getWidth()) : 0;
        int maxY = child != null ? Math.max(0, child.getHeight() - getHeight()) : 0;
        super.scrollTo(Math.max(0, Math.min(x, maxX)), Math.max(0, Math.min(y, maxY)));
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // View calls this only when the position really changes, so a drag held at an edge tells
        // the listeners nothing.
        super.onScrollChanged(l, t, oldl, oldt);
        for (OnScrollListener listener : listeners) {
            listener.onHorizontalScroll(l, t, oldl, oldt);
        }
    }
}
