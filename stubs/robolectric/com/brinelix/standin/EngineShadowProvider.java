package com.brinelix.standin;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;

import org.robolectric.internal.ClassTracker;
import org.robolectric.internal.ShadowProvider;

/**
 * Stands in for the native engine, with EngineServer: runs ShadowSession's resetter after each
 * test. Robolectric runs the resetters of shadow providers only (its annotation processor writes
 * one for its own shadows), so this one is registered in META-INF/services; the shadows themselves
 * are registered in robolectric.properties.
 */
public class EngineShadowProvider implements ShadowProvider {
  @Override
  public void reset(ClassTracker classTracker) {
    ShadowSession.reset();
    ShadowMediaProjection.reset(); // the screen capture's stand-in
  }

  @Override
  public String[] getProvidedPackageNames() {
    return new String[0];
  }

  @Override
  public Collection<Map.Entry<String, String>> getShadows() {
    return Collections.emptyList();
  }
}
