package com.brinelix.standin;

import com.brinelix.fcc.Video;
import com.brinelix.fcc.VideoDecoder;

import java.util.TreeMap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

/** Stands in for the native engine: Video's native methods, answered by {@link EngineServer}. */
@Implements(value = Video.class, isInAndroidSdk = false)
public class ShadowVideo {
  @RealObject private Video video;

  @Implementation
  protected TreeMap<Integer, VideoDecoder> getDecoders() {
    return EngineServer.decoders(video);
  }

  @Implementation
  protected VideoDecoder getClientDecoder(Integer clientId) {
    return EngineServer.decoders(video).get(clientId);
  }

  @Implementation
  protected void detach() {
    EngineServer.detach(video);
  }

  @Implementation
  protected long nativeInitialise() {
    return EngineServer.handle();
  }

  @Implementation
  protected void nativeDestroy() {
    EngineServer.detach(video);
  }
}
