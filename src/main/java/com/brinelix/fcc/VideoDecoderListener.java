/*
 * Receives each decoded frame with its client id; add it through VideoDecoder.getListener().
 */
package com.brinelix.fcc;

import android.graphics.Bitmap;

public interface VideoDecoderListener {
  public void onVideoDecoderFrameGotDecoded(int clientId, Bitmap bitmap);
}
