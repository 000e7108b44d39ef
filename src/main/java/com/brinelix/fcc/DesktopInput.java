/*
 * Holds only native methods and no Java state; unlike the modules, it is not a NativeHelper, so it
 * has no destroy of its own.
 */
package com.brinelix.fcc;

/**
 * Mouse and keyboard input to the controlled desktop; the native engine creates it and hands it on
 * through {@link DesktopSharingListener#onDesktopSharingInputSet(DesktopInput)}.
 */
public class DesktopInput {
  public native void sendMouseButton(int button, boolean down);

  public native void sendMouseButton(int button, boolean down, int x, int y);

  public native void sendMouseMovement(float x, float y, int buttons, boolean simple);

  /**
   * Fills position with the remote cursor's x and y.
   */
  public native void getRemoteCursorPosition(int[] position);

  public native void sendKey(int unicode);

  public native void sendRaw(int unicode, int keyCode, int metaState, int action, int scanCode);
}
