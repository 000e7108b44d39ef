/*
 * Gates PhotoView tap handling behind a flag. While doubleTapEnabled is false, double taps and
 * confirmed single taps are reported as consumed and never reach the default handler.
 */
package app.remote.input;

import android.util.Log;
import android.view.MotionEvent;

import uk.co.senab.photoview.DefaultOnDoubleTapListener;
import uk.co.senab.photoview.PhotoViewAttacher;

public class GestureFilterListener extends DefaultOnDoubleTapListener {

    /**
     * Starts false, so taps are swallowed until a caller sets it.
     */
    public boolean doubleTapEnabled;

    public GestureFilterListener(PhotoViewAttacher attacher) {
        super(attacher);
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        Log.d("BrinelixOnDoubleTapLi", "onDoubleTap2");

        return doubleTapEnabled? super.onDoubleTap(e) : true;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        Log.d("BrinelixOnDoubleTapLi", "onSingleTapConfirmed2");

        return doubleTapEnabled? super.onSingleTapConfirmed(e) : true;
    }


}
