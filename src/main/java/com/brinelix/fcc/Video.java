/*
 * The engine's video module. Native calls list the streaming clients' decoders by id and fetch one
 * client's decoder, and listeners added through getListener hear clients start and stop streaming.
 * Three plain Java fields hold the own camera's preview, send and camera choice. The native object
 * lives from construction until destroy.
 */
package com.brinelix.fcc;

import com.brinelix.util.ListenerHandler;

import java.util.TreeMap;

public class Video extends NativeHelper {
  private final ListenerHandler<VideoListener> listener = new ListenerHandler<VideoListener>();

  // The own video's state; kept here so that it outlives the activity.
  private boolean previewEnabled = false;
  private boolean sendEnabled = false;
  /**
   * These fields are plain and unsynchronized; each setter simply replaces the value, and nothing
   * here passes them to the native side.
   */
  private int lastCameraUsed = 0;

  public ListenerHandler<VideoListener> getListener() {
    return listener;
  }

  /**
   * @return the decoders of the clients that stream now, by client id.
   */
  public native TreeMap<Integer, VideoDecoder> getDecoders();

  public native VideoDecoder getClientDecoder(Integer clientId);

  public native void detach();

  public boolean isPreviewEnabled() {
    return previewEnabled;
  }

  public void setPreviewEnabled(boolean enabled) {
    previewEnabled = enabled;
  }

  public boolean isSendEnabled() {
    return sendEnabled;
  }

  public void setSendEnabled(boolean enabled) {
    sendEnabled = enabled;
  }

  public int lastCameraUsed() {
    return lastCameraUsed;
  }

  public void setLastCameraUsed(int camera) {
    lastCameraUsed = camera;
  }

  @Override
  public native long nativeInitialise();

  @Override
  public native void nativeDestroy();

  /**
   * Carries the new decoder together with the client id, so a listener can add its
   * VideoDecoderListener to it right away.
   */
  public static class ClientStartsStreamingArgument {
    private final int clientId;
    private final VideoDecoder decoder;

    public ClientStartsStreamingArgument(int clientId, VideoDecoder decoder) {
      this.clientId = clientId;
      this.decoder = decoder;
    }

    public int getClientId() {
      return clientId;
    }

    public VideoDecoder getDecoder() {
      return decoder;
    }
  }
}
