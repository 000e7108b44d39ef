/*
 * Told when the desktop sharing module sets its grabber, input and renderer.
 */
package com.brinelix.fcc;

public interface DesktopSharingListener {
  public void onDesktopGrabberSet(DesktopGrabber grabber);

  public void onDesktopSharingInputSet(DesktopInput input);

  public void onDesktopSharingRendererSet(DesktopRenderer renderer);
}
