/*
 * The engine's desktop sharing module. Native calls pick the monitor and quality, send key
 * combinations and a reboot, and hand out the renderer and input objects. Listeners added through
 * getListener are also told when the grabber, input or renderer is set.
 */
package com.brinelix.fcc;

import com.brinelix.util.ListenerHandler;

public class DesktopSharing extends NativeHelper {
  private final ListenerHandler<DesktopSharingListener> listener =
      new ListenerHandler<DesktopSharingListener>();

  public ListenerHandler<DesktopSharingListener> getListener() {
    return listener;
  }

  public native DesktopRenderer getRenderer();

  public native DesktopInput getInput();

  public native void setQuality(int quality);

  public native void setMonitor(int monitor);

  public native int getMonitorCount();

  public native void sendAltTab();

  public native void sendCtrlAltDel();

  public native void sendCtrlEsc();

  public native void reboot();

  @Override
  public native long nativeInitialise();

  @Override
  public native void nativeDestroy();
}
