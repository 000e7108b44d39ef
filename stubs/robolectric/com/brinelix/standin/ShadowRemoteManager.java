/*
 * Forwards RemoteManager's native methods to EngineServer; most run through EngineServer.onManager
 * with a lambda given this manager's state, though the two favorites calls ignore that state and
 * pass only the service guid and a flag.
 */
package com.brinelix.standin;

import com.brinelix.LoginResult;
import com.brinelix.fcc.RemoteManager;
import com.brinelix.fcc.RemoteManagerDelegate;
import com.brinelix.fcc.Session;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

/**
 * Stands in for the native engine: RemoteManager's native methods, answered by {@link
 * EngineServer} from the folders and services put there; they drive the delegate.
 */
@Implements(value = RemoteManager.class, isInAndroidSdk = false)
public class ShadowRemoteManager {
  @RealObject private RemoteManager manager;

  @Implementation
  protected void initialise(Session session, LoginResult loginResult) {
    EngineServer.initialiseManager(manager, loginResult);
  }

  @Implementation
  protected void setDelegate(RemoteManagerDelegate delegate) {
    EngineServer.setDelegate(manager, delegate);
  }

  @Implementation
  protected void notifyUILoaded() {
    EngineServer.onManager(manager, EngineServer::uiLoaded);
  }

  @Implementation
  protected void folderViewSelected(String guid) {
    EngineServer.onManager(manager, state -> EngineServer.selectFolder(state, guid));
  }

  @Implementation
  protected void folderViewClearedSelection() {
    EngineServer.onManager(manager, EngineServer::clearSelection);
  }

  @Implementation
  protected void connectRemoteService(String guidService) {
    EngineServer.onManager(manager, state -> EngineServer.connect(state, guidService));
  }

  @Implementation
  protected void applyFilter(String text) {
    EngineServer.onManager(manager, state -> EngineServer.applyFilter(state, text));
  }

  @Implementation
  protected void reloadCurrentView() {
    EngineServer.onManager(manager, EngineServer.Manager::showView);
  }

  @Implementation
  protected void addServiceToFavorites(String guidService) {
    EngineServer.onManager(manager, state -> EngineServer.favorite(guidService, true));
  }

  @Implementation
  protected void deleteServiceFromFavorites(String guidService) {
    EngineServer.onManager(manager, state -> EngineServer.favorite(guidService, false));
  }

  @Implementation
  protected long nativeInitialise() {
    return EngineServer.handle();
  }

  @Implementation
  protected void nativeDestroy() {
    EngineServer.destroyManager(manager);
  }
}
