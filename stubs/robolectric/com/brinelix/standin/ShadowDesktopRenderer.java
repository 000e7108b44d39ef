package com.brinelix.standin;

import com.brinelix.fcc.DesktopRenderer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

/**
 * Stands in for the native engine: DesktopRenderer's native method, answered by {@link
 * EngineServer}; rerender hands the listeners the desktop's last frame again.
 */
@Implements(value = DesktopRenderer.class, isInAndroidSdk = false)
public class ShadowDesktopRenderer {
  @RealObject private DesktopRenderer renderer;

  @Implementation
  protected void rerender() {
    EngineServer.rerender(renderer);
  }
}
