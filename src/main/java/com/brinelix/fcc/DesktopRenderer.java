/*
 * Holds a listener list plus one native call and has no destroy of its own, since it is not a
 * NativeHelper. Frames reach the listeners added through getListener.
 */
package com.brinelix.fcc;

import com.brinelix.util.ListenerHandler;

/**
 * Renders the shared desktop; the native engine creates it and hands it on through
 * {@link DesktopSharingListener#onDesktopSharingRendererSet(DesktopRenderer)}.
 */
public class DesktopRenderer {
  private final ListenerHandler<DesktopRendererListener> listener =
      new ListenerHandler<DesktopRendererListener>();

  public ListenerHandler<DesktopRendererListener> getListener() {
    return listener;
  }

  /**
   * Asks for the current frame again, e.g. after a listener was added.
   */
  public native void rerender();
}
