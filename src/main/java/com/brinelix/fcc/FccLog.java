/*
 * One static native switch for the engine's logging and its verbose mode.
 */
package com.brinelix.fcc;

/**
 * Logging of the native engine.
 */
public class FccLog {
  public static native void initLogging(boolean enabled, boolean verbose);
}
