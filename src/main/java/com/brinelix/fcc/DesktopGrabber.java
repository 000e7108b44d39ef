/*
 * Copies the newest screen capture into native code. updateScreenData reads the ScreenDataProvider
 * of a weakly held SessionActivity under the provider's lock and consumes its hasNewImage flag. It
 * then passes the first image plane, with its stride and size, to setScreenImageData on the
 * activity's grabber. setScreenImageProvider must be called first.
 */
package com.brinelix.fcc;

import android.app.Activity;
import android.media.Image;
import android.util.Log;

import com.brinelix.activities.SessionActivity;

import app.core.screen.ScreenDataProvider;

import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.security.InvalidParameterException;

public class DesktopGrabber extends NativeHelper {

  public WeakReference<SessionActivity> imageProviderRef;

  /**
   * Casts to SessionActivity, so passing any other Activity type throws ClassCastException.
   */
  public void setScreenImageProvider(Activity activity) {
    imageProviderRef = new WeakReference<SessionActivity>((SessionActivity) activity);
  }

  public boolean updateScreenData() {
    SessionActivity activity = imageProviderRef.get();
    if (activity == null) {
      return false;
    }

    ScreenDataProvider screenDataProvider = activity.screenDataProvider;
    DesktopGrabber desktopGrabber = activity.desktopGrabber;
    if (screenDataProvider == null || desktopGrabber == null) {
      return false;
    }

    long startTime = System.currentTimeMillis();
    synchronized (screenDataProvider) {
      if (!screenDataProvider.hasNewImage) {
        return false;
      }
      // take the first plane of the latest captured image, if any
      ByteBuffer buf = null;
      if (screenDataProvider.capturing) {
        Image image = screenDataProvider.image;
        if (image != null) {
          // The flag is cleared before the plane is read, so a failed read still drops that frame.
          // When the provider is not capturing, the flag stays set.
          screenDataProvider.hasNewImage = false;
          try {
            buf = image.getPlanes()[0].getBuffer();
          } catch (Exception e) {
            e.printStackTrace();
            buf = null;
          }
        }
      }
      if (buf == null) {
        return false;
      }
      int width = screenDataProvider.width;
      int height = screenDataProvider.height;
      Image image = screenDataProvider.image;
      int rowStride = image != null ? image.getPlanes()[0].getRowStride() : 0;

      // The length is stride times height; for example, stride 4352 and height 1920 give 8355840
      // bytes.
      desktopGrabber.setScreenImageData(buf, rowStride * height, rowStride, width, height);
    }
    Log.d("SessionActivity", "duration: " + (System.currentTimeMillis() - startTime));
    return true;
  }

  /**
   * Always throws, because the native side owns this object and Java must not free it.
   */
  @Override
  public void destroy() {
    throw new InvalidParameterException("DesktopRenderer has its owner ship in native - here would a double free occur!");
  }

  @Override
  public native long nativeInitialise();

  public native void setScreenImageData(ByteBuffer screenImage, int len, int rowStride, int width,
      int height);

  @Override
  public native void nativeDestroy();

  public native void setTraceDir(String path);

}
