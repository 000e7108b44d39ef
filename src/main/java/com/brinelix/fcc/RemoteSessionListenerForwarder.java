/*
 * Narrows the full SessionListener callback set to RemoteSessionListener. The constructor
 * registers the forwarder with the session's listener handler. Each of the five relayed events
 * (connection state change, session error, joined, login error, login success) is passed unchanged
 * to every listener added through getListeners. The other ten callbacks are empty, so those events
 * stop here.
 */
package com.brinelix.fcc;

import com.brinelix.DisplayError;
import com.brinelix.EnabledModules;
import com.brinelix.LoginResult;
import com.brinelix.util.ListenerHandler;

public class RemoteSessionListenerForwarder implements SessionListener {

  /**
   * This handler is separate from the session's own handler; only RemoteSessionListeners added
   * here receive forwarded events.
   */
  private final ListenerHandler<RemoteSessionListener> listeners =
      new ListenerHandler<RemoteSessionListener>();

  /**
   * Registration happens here, so the forwarder starts receiving events as soon as it is
   * constructed.
   */
  public RemoteSessionListenerForwarder(final Session session) {
    session.getListener().addListener(this);
  }

  public ListenerHandler<RemoteSessionListener> getListeners() {
    return listeners;
  }

  @Override
  public void onChangedAccessControl(int sessionClientId, int permission) {
  }

  @Override
  public void onJoinInfoReceived(int sessionClientId, boolean join, long joinTime) {
  }

  @Override
  public void onSessionClientJoined(SessionClient sessionClient) {
  }

  @Override
  public void onSessionClientLeft(int sessionClientId) {
  }

  @Override
  public void onSessionClientUpdated(SessionClient sessionClient) {
  }

  @Override
  public void onSessionConnectionInfo(int connectionInfo) {
  }

  @Override
  public void onSessionConnectionStateChanged(int sessionConnectionState) {
    // Listeners see the raw state integer with no mapping, for example
    // Session.CONNECTION_RECONNECTING (16).
    for (RemoteSessionListener listener : listeners.getListeners()) {
      listener.onRemoteSessionConnectionStateChanged(sessionConnectionState);
    }
  }

  @Override
  public void onSessionCreated(int sessionId) {
  }

  @Override
  public void onSessionDisplayError(DisplayError error) {
  }

  /**
   * Category and error code arrive as brinelixErrorCode and networkCode, in that order;
   * onSessionSessionError is not forwarded.
   */
  @Override
  public void onSessionError(int category, int errorCode, String message) {
    for (RemoteSessionListener listener : listeners.getListeners()) {
      listener.onRemoteSessionError(category, errorCode, message);
    }
  }

  @Override
  public void onSessionJoined() {
    for (RemoteSessionListener listener : listeners.getListeners()) {
      listener.onRemoteSessionJoined();
    }
  }

  @Override
  public void onSessionModulePermissionUpdated(EnabledModules enabledModules) {
  }

  @Override
  public void onSessionSessionError(int reason, String message) {
  }

  @Override
  public void onSessionUserLoginError(int errorCode, int loginErrorReason) {
    for (RemoteSessionListener listener : listeners.getListeners()) {
      listener.onRemoteSessionUserLoginError(errorCode, loginErrorReason);
    }
  }

  @Override
  public void onSessionUserLoginSuccess(LoginResult loginResult) {
    // The same LoginResult object is passed on, so all listeners share that one instance.
    for (RemoteSessionListener listener : listeners.getListeners()) {
      listener.onRemoteSessionUserLoginSuccess(loginResult);
    }
  }

}
