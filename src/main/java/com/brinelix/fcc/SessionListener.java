package com.brinelix.fcc;

import com.brinelix.DisplayError;
import com.brinelix.EnabledModules;
import com.brinelix.LoginResult;

/**
 * This listener informs about session events.
 * <ul>
 * <li>{@link #onSessionUserLoginError(int, int)}</li>
 * <li>{@link #onSessionUserLoginSuccess(LoginResult)}</li>
 * <li>{@link #onSessionClientJoined(SessionClient)}</li>
 * <li>{@link #onSessionClientLeft(int)}</li>
 * <li>{@link #onSessionJoined()}</li>
 * <li>{@link #onSessionError(int, int, String)}</li>
 * <li>{@link #onChangedAccessControl(int, int)}</li>
 * </ul>
 */
public interface SessionListener {


  /**
   * Every callback must be implemented; implementers such as RemoteSessionListenerForwarder leave
   * unused ones empty. The slot here identifies a client, and the forwarder names it
   * sessionClientId.
   */
  public abstract void onChangedAccessControl(int slot, int permission);

  /**
   * Informs about a session error.
   *
   * @param reason
   * @param message
   */
  public abstract void onSessionSessionError(int reason, String message);

  /**
   * Informs about received join information.
   *
   * @param permission
   * @param waitingForOwners
   * @param startedTime
   */
  public abstract void onJoinInfoReceived(int permission, boolean waitingForOwners,
      long startedTime);

  /**
   * The session has been joined.
   */
  public abstract void onSessionJoined();

  /**
   * The login was not successful.
   *
   * @param brinelixErrorCode
   * @param loginErrorCode
   */
  public abstract void onSessionUserLoginError(int brinelixErrorCode, int loginErrorCode);

  /**
   * The user has successfully logged into a session.
   *
   * @param loginResult
   */
  public abstract void onSessionUserLoginSuccess(LoginResult loginResult);

  /**
   * A session has been created.
   *
   * @param sessionId
   */
  public abstract void onSessionCreated(int sessionId);

  /**
   * Gives the connection status changes received from the remote agent
   *
   * @param info
   */
  public abstract void onSessionConnectionInfo(int info);

  /**
   * Gives the connection state changes of the underlying communication.
   *
   * @param sessionConnectionState
   */
  public abstract void onSessionConnectionStateChanged(int sessionConnectionState);

  /**
   * Inform about a session clients left the sharing session
   *
   * @param userId
   */
  public abstract void onSessionClientLeft(int userId);

  /**
   * Inform about a session clients joined the sharing session
   *
   * @param sessionClient
   */
  public abstract void onSessionClientJoined(SessionClient sessionClient);

  /**
   * The {@link SessionClient} gives updated data.
   *
   * @param sessionClient
   */
  public abstract void onSessionClientUpdated(SessionClient sessionClient);

  /**
   * Gives an info about display errors.
   *
   * @param err
   */
  public abstract void onSessionDisplayError(DisplayError err);

  /**
   * Informs a listener about a new module permission configuration.
   *
   * @param permission
   */
  public abstract void onSessionModulePermissionUpdated(EnabledModules permission);

  /**
   * Informs about a session error event.
   *
   * @param category
   * @param reason
   * @param message
   */
  public abstract void onSessionError(int category, int reason, String message);

}
