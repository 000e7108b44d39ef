package com.brinelix.standin;

import com.brinelix.fcc.Video;
import com.brinelix.fcc.VideoEncoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

/**
 * Stands in for the native engine: VideoEncoder's native methods, answered by {@link
 * EngineServer}. Frames are sent as given (NV21); the stand-in encodes nothing.
 */
@Implements(value = VideoEncoder.class, isInAndroidSdk = false)
public class ShadowVideoEncoder {
  @RealObject private VideoEncoder encoder;

  @Implementation
  protected void initialise(Video video, int width, int height, int orientation,
      boolean frontFacing) {
    EngineServer.initialiseEncoder(encoder, video);
  }

  @Implementation
  protected void encodeAndSendFrame(byte[] frame) {
    EngineServer.encodeAndSendFrame(encoder, frame);
  }

  @Implementation
  protected void stop() {
    EngineServer.stopEncoder(encoder);
  }

  @Implementation
  protected long nativeInitialise() {
    return EngineServer.handle();
  }

  @Implementation
  protected void nativeDestroy() {
    EngineServer.stopEncoder(encoder);
  }
}
