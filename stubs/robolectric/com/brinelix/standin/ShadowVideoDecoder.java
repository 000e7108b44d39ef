package com.brinelix.standin;

import android.graphics.Bitmap;

import com.brinelix.fcc.VideoDecoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

/**
 * Stands in for the native engine: VideoDecoder's native method, answered by {@link EngineServer}.
 */
@Implements(value = VideoDecoder.class, isInAndroidSdk = false)
public class ShadowVideoDecoder {
  @RealObject private VideoDecoder decoder;

  @Implementation
  protected Bitmap getBitmap() {
    return EngineServer.decodedFrame(decoder);
  }
}
