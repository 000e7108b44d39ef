package com.brinelix.standin;

import com.brinelix.fcc.FccLog;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Stands in for the native engine: FccLog's native method, kept by {@link EngineServer}. */
@Implements(value = FccLog.class, isInAndroidSdk = false)
public class ShadowFccLog {
  @Implementation
  protected static void initLogging(boolean enabled, boolean verbose) {
    EngineServer.initLogging(enabled, verbose);
  }
}
