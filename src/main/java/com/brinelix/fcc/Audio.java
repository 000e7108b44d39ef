/*
 * The engine's audio module. Native methods encode and send recorded PCM, read and set the
 * microphone volume, and report whether Opus is on. Listeners added through getListener receive
 * decoded samples per client and the Opus state. The native object is created by the NativeHelper
 * constructor and freed by destroy.
 */
package com.brinelix.fcc;

import com.brinelix.util.ListenerHandler;

import java.nio.ByteBuffer;

public class Audio extends NativeHelper {
  private final ListenerHandler<AudioListener> listener = new ListenerHandler<AudioListener>();

  public ListenerHandler<AudioListener> getListener() {
    return listener;
  }

  /**
   * Encodes the first size bytes of the recorded PCM buffer and sends them to the session.
   */
  public native void encodeAndSend(ByteBuffer buffer, int size);

  public native int getMicrophoneVolume();

  public native void setMicrophoneVolume(int volume);

  public native boolean isOpusEnabled();

  @Override
  public native long nativeInitialise();

  @Override
  public native void nativeDestroy();

  /**
   * Decoded PCM samples of one client.
   */
  public static class SamplesNotificationArgument {
    private final int clientId;
    private final byte[] data;
    private final int size;

    public SamplesNotificationArgument(int clientId, byte[] data, int size) {
      this.clientId = clientId;
      // The array is stored as given, not copied, so the receiver shares it with whoever built the
      // argument.
      this.data = data;
      this.size = size;
    }

    public int getClientId() {
      return clientId;
    }

    public byte[] getData() {
      return data;
    }

    public int getSize() {
      return size;
    }
  }
}
