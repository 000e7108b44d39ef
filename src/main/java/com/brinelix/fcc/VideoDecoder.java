/*
 * Holds a listener list plus one native call: frames decoded for the client go to the listeners
 * added through getListener, and getBitmap returns the latest one.
 */
package com.brinelix.fcc;

import android.graphics.Bitmap;

import com.brinelix.util.ListenerHandler;

/**
 * Decodes the video stream of one client; the native engine creates it when the client starts
 * streaming.
 */
public class VideoDecoder {
  private final ListenerHandler<VideoDecoderListener> listener =
      new ListenerHandler<VideoDecoderListener>();

  public ListenerHandler<VideoDecoderListener> getListener() {
    return listener;
  }

  /**
   * @return the last decoded frame.
   */
  public native Bitmap getBitmap();
}
