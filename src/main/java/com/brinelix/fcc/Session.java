package com.brinelix.fcc;

import android.util.Log;

import com.brinelix.EnabledModules;
import com.brinelix.util.ListenerHandler;
import com.brinelix.util.Observable;
import com.brinelix.util.Observer;

import java.util.ArrayList;

public class Session extends NativeHelper implements Observer {
  private static final String TAG = "BrinelixSession";

  /**
   * The values are not contiguous (0, 5, 16, 17), so compare against these constants, never
   * against ranges.
   */
  public static final int CONNECTION_UNKNOWN = 0;
  public static final int CONNECTION_CONNECTED = 5;
  public static final int CONNECTION_RECONNECTING = 16;
  public static final int CONNECTION_RECONNECTED = 17;

  public static final int SESSION_TYPE_CONFERENCE = 1;
  public static final int SESSION_TYPE_SUPPORT = 2;
  public static final int SESSION_TYPE_PRESENTATION = 3;
  public static final int SESSION_TYPE_REMOTE = 4;

  /**
   * Bit flags combined into one mask, e.g. VIDEO_PERMISSION | CHAT_PERMISSION = 5; SessionClient
   * tests each flag with &.
   */
  public static final int VIDEO_PERMISSION = 1;
  public static final int AUDIO_PERMISSION = 1 << 1;
  public static final int CHAT_PERMISSION = 1 << 2;

  /**
   * Final, so the same ListenerHandler lives as long as the session; SessionListeners register
   * through getListener.
   */
  private final ListenerHandler<SessionListener> listener = new ListenerHandler<SessionListener>();

  // Sessions can be demo sessions
  // this flag is used to add the information dialog only once
  private boolean hasDemoDialogShown = false;

  public native void createSession(String name, String serverList, String server);

  public native void createSessionForRemotedClient(String name, String serverList, String server);

  public native void joinSession(int id, String name, String password, String serverList,
      String server);

  public native void joinLink(String code, String name, String password, int sessionId,
      String serverList, String serverUrl);

  public native void joinRemoteService(ConnectToRemoteInformation info);

  public native void setSessionType(int type);

  public native void setPathToPermissionSettings(String path);

  public native void setPermissionSettingsContent(String content);

  public static native String getSourceRevision();

  public native void setPresentator(int id);

  public native void setController(int myId, int leaderId);

  public native int getDemoTimeout();

  /**
   * This is a plain Java field, not native state, so it starts false for every new Session object.
   */
  public boolean getDemoDialogShown() {
    return hasDemoDialogShown;
  }

  public void setDemoDialogShown(boolean state) {
    hasDemoDialogShown = state;
  }

  public native void setLicense(String company, String prefix, String serial);

  @Override
  public native long nativeInitialise();

  @Override
  public native void nativeDestroy();

  /**
   * Disconnects a client from sharing session.
   *
   * @param id of the client to disconnect.
   */
  public native void disconnectClient(int id);

  /**
   * Request to mute or unmute a client.
   *
   * @param id of the client to mute
   * @param mute <code>true</code>, if the client shall be muted, <code>false</code> otherwise.
   */
  public native void setMuted(int id, boolean mute);

  /**
   * Set the communication state of a client.
   *
   * @param clientId The ID of the client who's communication state shall be modified.
   * @param parked <code>true</code>, if the client shall be parked, <code>false</code> otherwise.
   */
  public native void setParked(int clientId, boolean parked);

  public native void setName(int id, String name);

  /**
   * Sets the permission of a client.
   *
   * @param id of the client
   * @param permission the new permission.
   */
  public native void setPermission(int id, int permission);

  public native void setAccessControlAccepted(int id, boolean allow);

  public native void setAccessControlRejected(int id);

  public native ArrayList<SessionClient> getClients();

  public native SessionClient getClient(int id);

  public native SessionClient getMyClient();

  public native int getSessionId();

  public native int getCommunicationPermissions(int id);

  public ListenerHandler<SessionListener> getListener() {
    return listener;
  }

  public native EnabledModules getEnabledModules();

  public native void setAudio(Audio audio);

  public native void setVideo(Video video);

  public native void setChat(Chat chat);

  public native void setDesktopSharing(DesktopSharing desktopSharing);

  @Override
  public void update(Observable observable, Object data) {
    Log.i(TAG, "update()");
  }

  public native void close();

}
