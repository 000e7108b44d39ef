package app.ui;

import android.widget.HorizontalScrollView;

import com.brinelix.util.DiagonalScrollView;

public final class HorizontalScrollSyncListener implements DiagonalScrollView.OnScrollListener {

    public final HorizontalScrollView scrollView;

    public HorizontalScrollSyncListener(HorizontalScrollView aScrollView) {
        scrollView = aScrollView;
    }

    @Override
    public final void onHorizontalScroll(int i, int i2, int i3, int i4) {
        // Copies only the horizontal offset to the other view; its vertical position is kept at 0.
        scrollView.scrollTo(i, 0);
    }
}
