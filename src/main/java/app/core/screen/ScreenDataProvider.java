/*
 * Drives a screen share in steps: requestScreenShare asks the user for consent, and startCapture
 * then runs only once sharing is set and mediaProjection holds the consented projection, both
 * assigned from outside this class. startCapture builds the ImageReader and VirtualDisplay and
 * announces the start to listeners. Frames arrive on the main thread and replace the held Image,
 * so a consumer only ever finds the newest one. stop tears down the display and reader, drops the
 * held image and announces the end once. The projection itself survives stop until the system ends
 * it and ProjectionCallback drops it.
 */
package app.core.screen;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.graphics.PixelFormat;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;

import com.brinelix.util.ListenerHandler;
import com.openscape.oswebcollab.R;

import app.remote.input.NotificationHelper;

/**
 * Captures this device's screen for screen sharing: a MediaProjection mirrors the screen into a
 * VirtualDisplay whose surface is an ImageReader. The latest Image is kept in {@link #image} with
 * {@link #hasNewImage} set, both under this object's lock, where DesktopGrabber picks it up.
 * Listeners are told when capture starts and when it stops.
 */
public class ScreenDataProvider {
    /**
     * Also used as the virtual display's name in startCapture.
     */
    private static final String TAG = "ScreenDataProvider";

    /** Request code of the screen capture consent; SessionActivity.onActivityResult checks it. */
    private static final int REQUEST_MEDIAPROJECTION = 7;

    /**
     * Both calls here pass Display.DEFAULT_DISPLAY as sourceClientId.
     */
    public interface Listener {
        void onScreenShareStart(int sourceClientId);

        void onScreenShareStop(int sourceClientId);
    }

    /**
     * onScreenShareChanged gets 1 when capture starts and 0 when it stops; this class never calls
     * onPresenterChanged.
     */
    public interface ScreenShareListener {
        void onScreenShareChanged(int sharing);

        void onPresenterChanged(int presenter);
    }

    /** Sharing was asked for; capture runs once the user has consented. */
    public boolean sharing;
    /**
     * True from a successful startCapture until stop; it keeps startCapture from building a second
     * display and reader.
     */
    public boolean capturing;
    /**
     * Set under this object's lock each time a frame replaces image; within this class only stop
     * clears it.
     */
    public boolean hasNewImage;
    /**
     * The newest frame, owned by this object: it is closed when replaced or on stop, so a consumer
     * must not use it after releasing the lock.
     */
    public Image image;
    /**
     * Real screen size in pixels, set under the lock when capture starts; also the size of the
     * reader and the virtual display.
     */
    public int width;
    public int height;
    public Context context;
    public MediaProjection mediaProjection;
    /**
     * Only requestScreenShare assigns it here.
     */
    public MediaProjectionManager projectionManager;
    /**
     * Its onStop unregisters itself from mediaProjection, so it belongs registered on that
     * projection.
     */
    public ProjectionCallback projectionCallback;
    /** Holds Listener and ScreenShareListener objects alike. */
    public final ListenerHandler<Object> listeners = new ListenerHandler<>();

    /**
     * The display and reader exist only while capturing; stop releases them and sets both to null.
     */
    private VirtualDisplay virtualDisplay;
    private ImageReader imageReader;

    public ScreenDataProvider() {
    }

    /** Screen capture needs MediaProjection, which exists from API 21. */
    public boolean isSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    public void notifyNotSupported(Activity activity) {
        NotificationHelper.showNotification(activity, R.string.screensharing_not_supported_title,
                R.string.screensharing_not_supported_message, -1);
    }

    /** The user has consented to capture, so a projection exists. */
    public boolean isScreenSharePermitted() {
        return mediaProjection != null;
    }

    /** Asks the user for consent; the result arrives in the activity's onActivityResult. */
    public void requestScreenShare(Activity activity) {
        // The manager is kept for turning the consent result into a MediaProjection;
        // REQUEST_MEDIAPROJECTION marks that result in onActivityResult.
        projectionManager = (MediaProjectionManager) activity.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        activity.startActivityForResult(projectionManager.createScreenCaptureIntent(), REQUEST_MEDIAPROJECTION);
    }

    /**
     * The system's capture consent screen could not be started: the device cannot share its
     * screen, so the user is told and the share request is dropped.
     */
    public void onCaptureIntentMissing(Activity activity) {
        Log.w(TAG, "no activity for the screen capture intent");
        notifyNotSupported(activity);
        // stop clears sharing, so a later startCapture returns early; listeners are told only if
        // sharing or capture was already on.
        stop();
    }

    /** Starts mirroring the screen into the image reader, once sharing was asked for and consented to. */
    public void startCapture(Activity activity) {
        // Returns early unless all three hold; e.g. a repeated call while capturing only logs, and
        // sharing without consent waits for a projection.
        if (!sharing || capturing || mediaProjection == null) {
            Log.i(TAG, "startCapture: sharing " + sharing + ", capturing " + capturing + ", projection " + mediaProjection);
            return;
        }
        DisplayMetrics metrics = new DisplayMetrics();
        // getRealMetrics measures the whole display including the system bars, so the frames cover
        // the full screen.
        activity.getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
        // Size and the capturing flag change under the same lock that guards image, so a reader
        // holding the lock sees them together.
        synchronized (this) {
            width = metrics.widthPixels;
            height = metrics.heightPixels;
            capturing = true;
        }
        // RGBA_8888 with room for two acquired images: one held in image and one being acquired.
        imageReader = ImageReader.newInstance(width, height, PixelFormat.RGBA_8888, 2);
        // Frame callbacks are posted to the main thread's looper.
        imageReader.setOnImageAvailableListener(new ImageReader.OnImageAvailableListener() {
            @Override
            public void onImageAvailable(ImageReader reader) {
                // acquireLatestImage drops older queued frames; null means no frame is ready, and
                // the callback then does nothing.
                Image latest = reader.acquireLatestImage();
                if (latest == null) {
                    return;
                }
                synchronized (ScreenDataProvider.this) {
                    // The previous frame has to be closed before the new one is kept: with at most
                    // two images acquired from the reader, keeping old ones would make the next
                    // acquire fail.
                    if (image != null) {
                        image.close();
                    }
                    image = latest;
                    hasNewImage = true;
                }
            }
        }, new Handler(Looper.getMainLooper()));
        // AUTO_MIRROR makes the display show the device screen, and since its surface is the
        // reader's, every mirrored frame becomes an Image.
        virtualDisplay = mediaProjection.createVirtualDisplay(TAG, width, height, metrics.densityDpi,
                DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, imageReader.getSurface(), null, null);

        // Listeners are told after the display exists; an object implementing both interfaces gets
        // both calls.
        for (Object listener : listeners.getListeners()) {
            if (listener instanceof Listener) {
                ((Listener) listener).onScreenShareStart(Display.DEFAULT_DISPLAY);
            }
            if (listener instanceof ScreenShareListener) {
                ((ScreenShareListener) listener).onScreenShareChanged(1);
            }
        }
    }

    /**
     * Ends sharing and capture. The projection is kept, so sharing can start again without asking
     * the user. Listeners are told only when sharing or capture was on.
     */
    public void stop() {
        boolean wasOn;
        synchronized (this) {
            // Read before clearing, so a repeated stop, e.g. from ProjectionCallback after an
            // explicit stop, notifies nobody.
            wasOn = sharing || capturing;
            sharing = false;
            capturing = false;
            hasNewImage = false;
            if (image != null) {
                image.close();
                image = null;
            }
        }
        // The display is released before the reader closes so it stops feeding the surface before
        // that surface goes away.
        if (virtualDisplay != null) {
            virtualDisplay.release();
            virtualDisplay = null;
        }
        if (imageReader != null) {
            // Removing the listener first keeps further frame callbacks from reaching a closed
            // reader.
            imageReader.setOnImageAvailableListener(null, null);
            imageReader.close();
            imageReader = null;
        }
        if (!wasOn) {
            return;
        }
        for (Object listener : listeners.getListeners()) {
            if (listener instanceof Listener) {
                ((Listener) listener).onScreenShareStop(Display.DEFAULT_DISPLAY);
            }
            if (listener instanceof ScreenShareListener) {
                ((ScreenShareListener) listener).onScreenShareChanged(0);
            }
        }
    }

    /** Stops sharing when the system ends the projection (e.g. from its status bar control). */
    public class ProjectionCallback extends MediaProjection.Callback {
        /** The argument is unused; callers pass null. */
        public ProjectionCallback(Object unused) {
        }

        @Override
        public void onStop() {
            Log.i(TAG, "projection stopped");
            // Dropping the projection makes isScreenSharePermitted false, so the next share has to
            // ask the user again.
            if (mediaProjection != null) {
                mediaProjection.unregisterCallback(this);
                mediaProjection = null;
            }
            stop();
        }
    }
}
