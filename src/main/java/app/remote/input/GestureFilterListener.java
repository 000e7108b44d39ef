package app.remote.input;

import android.util.Log;
import android.view.MotionEvent;

/**
 * While doubleTapEnabled is false, double taps and confirmed single taps are consumed here and
 * never reach the superclass.
 */
public class GestureFilterListener extends j.a.a.a.a {

    public boolean doubleTapEnabled;

    public GestureFilterListener(j.a.a.a.d_2 gestureDetector) {
        super(gestureDetector);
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
