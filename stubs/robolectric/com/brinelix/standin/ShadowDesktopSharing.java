/*
 * Forwards DesktopSharing's native methods to EngineServer; the three key-combination calls share
 * EngineServer.keyCombo, told apart only by a name string such as "AltTab".
 */
package com.brinelix.standin;

import com.brinelix.fcc.DesktopInput;
import com.brinelix.fcc.DesktopRenderer;
import com.brinelix.fcc.DesktopSharing;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

/**
 * Stands in for the native engine: DesktopSharing's native methods, answered by {@link
 * EngineServer}; they act on the desktop the Session shows.
 */
@Implements(value = DesktopSharing.class, isInAndroidSdk = false)
public class ShadowDesktopSharing {
  @RealObject private DesktopSharing sharing;

  @Implementation
  protected DesktopRenderer getRenderer() {
    return EngineServer.renderer(sharing);
  }

  @Implementation
  protected DesktopInput getInput() {
    return EngineServer.input(sharing);
  }

  @Implementation
  protected void setQuality(int quality) {
    EngineServer.setQuality(sharing, quality);
  }

  @Implementation
  protected void setMonitor(int monitor) {
    EngineServer.setMonitor(sharing, monitor);
  }

  @Implementation
  protected int getMonitorCount() {
    return EngineServer.monitorCount(sharing);
  }

  @Implementation
  protected void sendAltTab() {
    EngineServer.keyCombo(sharing, "AltTab");
  }

  @Implementation
  protected void sendCtrlAltDel() {
    EngineServer.keyCombo(sharing, "CtrlAltDel");
  }

  @Implementation
  protected void sendCtrlEsc() {
    EngineServer.keyCombo(sharing, "CtrlEsc");
  }

  @Implementation
  protected void reboot() {
    EngineServer.reboot(sharing);
  }

  @Implementation
  protected long nativeInitialise() {
    return EngineServer.handle();
  }

  @Implementation
  protected void nativeDestroy() {
    EngineServer.detach(sharing);
  }
}
