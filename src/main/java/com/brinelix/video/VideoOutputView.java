/*
 * Draws decoded video Bitmaps onto a TextureView's Surface, mirrored, rotated and scaled to a
 * display size derived from the frame's aspect ratio. The view registers itself as its own
 * SurfaceTextureListener: onSurfaceTextureAvailable creates the Surface and
 * onSurfaceTextureDestroyed releases and clears it. renderFrame always stores the latest frame
 * first, so a frame that arrives before the surface exists is drawn once the texture becomes
 * available or changes size. Frame and display sizes live in fields that persist between calls, so
 * the layout is recomputed only when the frame's dimensions change.
 */
package com.brinelix.video;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.Surface;
import android.view.TextureView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.openscape.oswebcollab.R;

public class VideoOutputView extends TextureView implements TextureView.SurfaceTextureListener {
    public Surface surface = null;
    /**
     * These start at 1, so the first frame of any other size triggers the layout pass below.
     */
    public float frameWidth = 1, frameHeight = 1, displayWidth = 1, displayHeight = 1;
    public Bitmap frame;

    public VideoOutputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSurfaceTextureListener(this);
    }

    public void renderFrame(Bitmap frame) {
        this.frame = frame;
        if (surface == null) {
            Log.d("BrinelixFccDecoderHan", "handleFrameDecoded, NOT rendering because surface not initialised");
            return;
        }

        // Locks on the bitmap, so drawing excludes any other code that synchronizes on the same
        // Bitmap object.
        synchronized (frame) {
            Canvas canvas;
            int width = frame.getWidth();
            int height = frame.getHeight();

            if (width != frameWidth || height != frameHeight) { // frame size changed, adapt the size of the view
                frameWidth = width;
                frameHeight = height;

                float margin = getResources().getDimension(R.dimen.video_margin);
                float maxFrameWidth = getResources().getDimension(R.dimen.video_max_width);
                // Width is the view width minus both margins, capped at video_max_width, and
                // height follows the frame's aspect ratio. For a 1000 px view, a margin of 20 and
                // a max width of 800, sizeX = min(960, 800) = 800, and a 640x480 frame gives sizeY
                // = 480 / 640 * 800 = 600.
                float sizeX = Math.min(getWidth() - (2*(int)margin), maxFrameWidth);
                float sizeY = frameHeight / frameWidth * sizeX;

                float maxFrameHeight = getResources().getDimension(R.dimen.video_max_height) ;

                // Only taller-than-wide results are capped by video_max_height. All results are
                // then capped by the ScrollView's height, and sizeX is recomputed from the final
                // sizeY so the aspect ratio holds.
                if (sizeY > sizeX) {
                    sizeY = Math.min(sizeY, maxFrameHeight);
                }

                // Relies on the view's third ancestor being a ScrollView; with any other nesting
                // this cast throws.
                ScrollView scrollView = (ScrollView) getParent().getParent().getParent();
                sizeY = Math.min(sizeY, scrollView.getMeasuredHeight());

                sizeX = frameWidth / frameHeight * sizeY;

                Log.d("BrinelixFccDecoderHan", "sizeX:"+sizeX+" sizeY:"+sizeY+" width:"+width+" height:"+height);

                final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) sizeX, (int) sizeY);
                params.gravity = Gravity.CENTER_HORIZONTAL;
                displayWidth = sizeX;
                displayHeight = sizeY;
                params.setMargins((int) margin, (int) margin, (int) margin, 0);

                // post queues the new layout params on the view's message queue, which runs on the
                // UI thread.
                post(new Runnable() {
                    @Override
                    public void run() {
                        setLayoutParams(params);
                    }
                });
            }

            try {
                // If locking fails, this frame is skipped; the stored frame stays available for a
                // later redraw.
                canvas = surface.lockCanvas(null);
            } catch (Exception e) {
                Log.e("BrinelixFccDecoderHan","got an exception on lockCanvas(), message:"+e.getMessage());
                return;
            }

            // mirror the frame, rotate it and scale it to the display size
            Matrix matrix = new Matrix();
            // Mirroring horizontally and then rotating 180 degrees about the same centre amounts
            // to a vertical flip. The final scale maps frame pixels onto displayWidth x
            // displayHeight, anchored at the top-left corner.
            matrix.setScale(-1, 1, frameWidth / 2, frameHeight / 2);
            matrix.postRotate( 180, frameWidth / 2, frameHeight / 2);
            matrix.postScale(displayWidth / frameWidth, displayHeight / frameHeight, 0, 0);
            canvas.drawBitmap(frame, matrix, null);

            surface.unlockCanvasAndPost(canvas);
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        Log.i("BrinelixFccDecoderHan","onSurfaceTextureAvailable");

        surface = new Surface(surfaceTexture);

        // Draws the frame that arrived while no surface existed.
        if (frame != null) {
            renderFrame(frame);
        }
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        Log.i("BrinelixFccDecoderHan","onSurfaceTextureDestroyed");
        // A null surface makes renderFrame skip drawing. Returning true lets the view release the
        // SurfaceTexture; the Surface made on it is released here.
        if (surface != null) {
            surface.release();
        }
        surface = null;
        return true;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
        Log.d("BrinelixFccDecoderHan","onSurfaceTextureSizeChanged");

        // Redraws the stored frame onto the resized surface.
        if (frame != null) {
            renderFrame(frame);
        }
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {

    }

}
