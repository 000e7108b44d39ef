package com.brinelix.standin;

import com.brinelix.fcc.DesktopGrabber;

import java.nio.ByteBuffer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

/**
 * Stands in for the native engine: DesktopGrabber's native methods, answered by {@link
 * EngineServer}; the screen images go to the other participants of the presenting Session.
 */
@Implements(value = DesktopGrabber.class, isInAndroidSdk = false)
public class ShadowDesktopGrabber {
  @RealObject private DesktopGrabber grabber;

  @Implementation
  protected long nativeInitialise() {
    return EngineServer.handle();
  }

  @Implementation
  protected void setScreenImageData(ByteBuffer screenImage, int len, int rowStride, int width,
      int height) {
    EngineServer.screenImage(grabber, screenImage, rowStride, width, height);
  }

  @Implementation
  protected void nativeDestroy() {
    EngineServer.detach(grabber);
  }

  /** The stand-in writes no traces. */
  @Implementation
  protected void setTraceDir(String path) {
  }
}
