/*
 * Calls go one way, into the engine, and name folders and services by guid strings. Everything the
 * engine reports back arrives through the delegate set with setDelegate. initialise binds the
 * manager to the session and its login result.
 */
package com.brinelix.fcc;

import com.brinelix.LoginResult;

/**
 * The remote manager of the native engine: it holds the folders and services of the server the
 * remote session logged in to and drives its delegate, the user interface.
 */
public class RemoteManager extends NativeHelper {
  public native void initialise(Session session, LoginResult loginResult);

  public native void setDelegate(RemoteManagerDelegate delegate);

  public native void notifyUILoaded();

  public native void folderViewSelected(String guid);

  public native void folderViewClearedSelection();

  public native void connectRemoteService(String guidService);

  public native void applyFilter(String text);

  public native void reloadCurrentView();

  public native void addServiceToFavorites(String guidService);

  public native void deleteServiceFromFavorites(String guidService);

  @Override
  public native long nativeInitialise();

  @Override
  public native void nativeDestroy();
}
