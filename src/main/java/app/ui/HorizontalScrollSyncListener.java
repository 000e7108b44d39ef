/*
 * Keeps a HorizontalScrollView aligned with the horizontal offset of a DiagonalScrollView.
 */
package app.ui;

import android.widget.HorizontalScrollView;

import com.brinelix.util.DiagonalScrollView;

public final class HorizontalScrollSyncListener implements DiagonalScrollView.OnScrollListener {

    public final HorizontalScrollView scrollView;

    public HorizontalScrollSyncListener(HorizontalScrollView aScrollView) {
        scrollView = aScrollView;
    }

    @Override
    public final void onHorizontalScroll(int l, int t, int oldl, int oldt) {
        // Only the x offset is copied, so for l = 120 and t = 40 the target scrolls to (120, 0).
        scrollView.scrollTo(l, 0);
    }
}
