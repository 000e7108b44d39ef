/*
 * Each native method of Audio is forwarded to EngineServer with this Audio object; nativeDestroy
 * detaches it.
 */
package com.brinelix.standin;

import com.brinelix.fcc.Audio;

import java.nio.ByteBuffer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

/** Stands in for the native engine: Audio's native methods, answered by {@link EngineServer}. */
@Implements(value = Audio.class, isInAndroidSdk = false)
public class ShadowAudio {
  @RealObject private Audio audio;

  @Implementation
  protected void encodeAndSend(ByteBuffer buffer, int size) {
    EngineServer.encodeAndSend(audio, buffer, size);
  }

  @Implementation
  protected int getMicrophoneVolume() {
    return EngineServer.microphoneVolume(audio);
  }

  @Implementation
  protected void setMicrophoneVolume(int volume) {
    EngineServer.setMicrophoneVolume(audio, volume);
  }

  @Implementation
  protected boolean isOpusEnabled() {
    return EngineServer.opusEnabled(audio);
  }

  @Implementation
  protected long nativeInitialise() {
    return EngineServer.handle();
  }

  @Implementation
  protected void nativeDestroy() {
    EngineServer.detach(audio);
  }
}
