/*
 * Receives each rendered frame of the shared desktop; add it through
 * DesktopRenderer.getListener().
 */
package com.brinelix.fcc;

import java.nio.ByteBuffer;

public interface DesktopRendererListener {
  /**
   * A new frame of the shared desktop, width x height pixels (ARGB_8888).
   */
  public void onDesktopRendererSamplesNotification(long epochMicros, ByteBuffer frame, int width,
      int height);
}
