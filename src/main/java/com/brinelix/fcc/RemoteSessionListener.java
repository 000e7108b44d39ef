/*
 * Callbacks for the five session events that RemoteSessionListenerForwarder relays: connection
 * state, errors, login failure, login success and joining.
 */
package com.brinelix.fcc;

import com.brinelix.LoginResult;

public interface RemoteSessionListener {
  public void onRemoteSessionConnectionStateChanged(int connectionState);

  public void onRemoteSessionError(int brinelixErrorCode, int networkCode, String msg);

  public void onRemoteSessionUserLoginError(int errorCode, int loginErrorCode);

  public void onRemoteSessionUserLoginSuccess(LoginResult loginResult);

  public void onRemoteSessionJoined();
}
