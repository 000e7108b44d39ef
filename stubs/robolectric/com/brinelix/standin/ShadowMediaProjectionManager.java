package com.brinelix.standin;

import android.app.Activity;
import android.content.Intent;
import android.media.projection.IMediaProjection;
import android.media.projection.IMediaProjectionCallback;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.RemoteException;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stands in for the system's screen-capture service behind MediaProjectionManager, which
 * Robolectric lacks (its getMediaProjection gives null): the user's consent (RESULT_OK with the
 * consent screen's data) gives a real MediaProjection on a token of this service. The system ends
 * a projection through MediaProjection.stop(), which reaches the app's callbacks' onStop. Its
 * virtual displays and their frames are ShadowMediaProjection's.
 */
@Implements(MediaProjectionManager.class)
public class ShadowMediaProjectionManager {

  @Implementation
  protected MediaProjection getMediaProjection(int resultCode, Intent resultData) {
    if (resultCode != Activity.RESULT_OK || resultData == null) {
      return null;
    }
    // Any non-null data is accepted here and its extras are never read, unlike Android, which
    // takes the projection's binder from the consent result's extras and gives null when that
    // binder is missing.
    return new MediaProjection(RuntimeEnvironment.getApplication(), new Token());
  }

  /** The service's side of one projection: stopping it tells the projection's callback. */
  static final class Token extends IMediaProjection.Default {
    private IMediaProjectionCallback callback;

    @Override
    public void start(IMediaProjectionCallback callback) {
      this.callback = callback;
    }

    @Override
    public void stop() throws RemoteException {
      if (callback != null) {
        callback.onStop();
      }
    }

    @Override
    public boolean isValid() {
      return true;
    }

    @Override
    public boolean canProjectVideo() {
      return true;
    }
  }
}
