/*
 * Ties a native object's lifetime to a Java object through a handle.
 */
package com.brinelix.fcc;

/**
 * Base of the Java objects that wrap an object of the native engine: the native object is created
 * with the Java one and freed by {@link #destroy()}.
 */
public abstract class NativeHelper {
  private long nativeHandle;

  public NativeHelper() {
    // Runs in the base constructor, before any subclass field initialisers, so nativeInitialise
    // cannot rely on subclass fields.
    nativeHandle = nativeInitialise();
  }

  public void destroy() {
    // Zero marks that there is no native object, so a second destroy does nothing.
    if (nativeHandle != 0) {
      nativeDestroy();
      nativeHandle = 0;
    }
  }

  public abstract long nativeInitialise();

  public abstract void nativeDestroy();
}
