/*
 * The own camera's sender: initialise ties it to a Video with the frame size, orientation and
 * facing, each preview frame goes through encodeAndSendFrame, and stop ends sending.
 */
package com.brinelix.fcc;

public class VideoEncoder extends NativeHelper {
  public native void initialise(Video video, int width, int height, int orientation,
      boolean frontFacing);

  /**
   * Encodes one camera preview frame (NV21) and sends it to the session.
   */
  public native void encodeAndSendFrame(byte[] frame);

  public native void stop();

  @Override
  public native long nativeInitialise();

  @Override
  public native void nativeDestroy();
}
