/*
 * Turns each send call into a text line for EngineServer.input; calls with coordinates first pass
 * them to EngineServer.mouseAt, floats cast to int.
 */
package com.brinelix.standin;

import com.brinelix.fcc.DesktopInput;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

/**
 * Stands in for the native engine: DesktopInput's native methods, answered by {@link
 * EngineServer}; the events go to the desktop the input controls (see Desktop.inputs).
 */
@Implements(value = DesktopInput.class, isInAndroidSdk = false)
public class ShadowDesktopInput {
  @RealObject private DesktopInput input;

  @Implementation
  protected void sendMouseButton(int button, boolean down) {
    EngineServer.input(input, "button " + button + (down ? " down" : " up"));
  }

  @Implementation
  protected void sendMouseButton(int button, boolean down, int x, int y) {
    EngineServer.mouseAt(input, x, y);
    EngineServer.input(input, "button " + button + (down ? " down " : " up ") + x + "," + y);
  }

  @Implementation
  protected void sendMouseMovement(float x, float y, int buttons, boolean simple) {
    EngineServer.mouseAt(input, (int) x, (int) y);
    EngineServer.input(input, "move " + x + "," + y + " buttons=" + buttons + " simple=" + simple);
  }

  @Implementation
  protected void getRemoteCursorPosition(int[] position) {
    EngineServer.cursor(input, position);
  }

  @Implementation
  protected void sendKey(int unicode) {
    EngineServer.input(input, "key " + unicode);
  }

  @Implementation
  protected void sendRaw(int unicode, int keyCode, int metaState, int action, int scanCode) {
    EngineServer.input(input,
        "raw " + unicode + " " + keyCode + " " + metaState + " " + action + " " + scanCode);
  }
}
