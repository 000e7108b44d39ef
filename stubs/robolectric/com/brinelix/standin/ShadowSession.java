package com.brinelix.standin;

import com.brinelix.EnabledModules;
import com.brinelix.fcc.Audio;
import com.brinelix.fcc.Chat;
import com.brinelix.fcc.ConnectToRemoteInformation;
import com.brinelix.fcc.DesktopSharing;
import com.brinelix.fcc.Session;
import com.brinelix.fcc.SessionClient;
import com.brinelix.fcc.Video;

import java.util.ArrayList;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;

/**
 * Stands in for the native engine: Session's native methods, answered by {@link EngineServer}.
 * The app calls joinSession(id, name, password, serverList, server) and joinLink(code, name,
 * password, sessionId, serverList, serverUrl) (see JoinSessionTask and JoinLinkTask).
 */
@Implements(value = Session.class, isInAndroidSdk = false)
public class ShadowSession {
  @RealObject private Session session;

  @Resetter
  public static void reset() {
    EngineServer.reset();
  }

  @Implementation
  protected long nativeInitialise() {
    return EngineServer.handle();
  }

  @Implementation
  protected void nativeDestroy() {
    EngineServer.destroy(session);
  }

  @Implementation
  protected void createSession(String name, String serverList, String server) {
    EngineServer.setServers(session, serverList, server);
    EngineServer.createLicensed(session);
  }

  @Implementation
  protected void createSessionForRemotedClient(String name, String serverList, String server) {
    EngineServer.setServers(session, serverList, server);
    EngineServer.createLicensed(session);
  }

  @Implementation
  protected void joinSession(int id, String name, String password, String serverList,
      String server) {
    EngineServer.setServers(session, serverList, server);
    EngineServer.joinSession(session, id, name, password);
  }

  @Implementation
  protected void joinLink(String code, String name, String password, int sessionId,
      String serverList, String serverUrl) {
    EngineServer.joinLink(session, code, name, password, sessionId);
  }

  @Implementation
  protected void joinRemoteService(ConnectToRemoteInformation info) {
    EngineServer.joinRemoteService(session, info);
  }

  @Implementation
  protected void setSessionType(int type) {
    EngineServer.setSessionType(session, type);
  }

  @Implementation
  protected void setPathToPermissionSettings(String path) {
    EngineServer.setPermissionSettings(session, path);
  }

  @Implementation
  protected void setPermissionSettingsContent(String content) {
    EngineServer.setPermissionSettings(session, content);
  }

  @Implementation
  protected static String getSourceRevision() {
    return "stand-in";
  }

  @Implementation
  protected void setPresentator(int id) {
    EngineServer.request(session, "setPresentator " + id, hosted -> hosted.present(id));
  }

  @Implementation
  protected void setController(int myId, int leaderId) {
    EngineServer.request(session, "setController " + myId + " " + leaderId,
        hosted -> hosted.control(myId, leaderId));
  }

  @Implementation
  protected int getDemoTimeout() {
    return EngineServer.demoTimeout(session);
  }

  @Implementation
  protected void setLicense(String licenceNumber, String user, String password) {
    EngineServer.setLicense(session, licenceNumber, user, password);
  }

  @Implementation
  protected void disconnectClient(int id) {
    EngineServer.request(session, "disconnectClient " + id, hosted -> hosted.leave(id));
  }

  @Implementation
  protected void setMuted(int id, boolean mute) {
    EngineServer.request(session, "setMuted " + id + " " + mute, hosted -> hosted.mute(id, mute));
  }

  @Implementation
  protected void setParked(int clientId, boolean parked) {
    EngineServer.request(session, "setParked " + clientId + " " + parked,
        hosted -> hosted.park(clientId, parked));
  }

  @Implementation
  protected void setName(int id, String name) {
    EngineServer.request(session, "setName " + id + " " + name, hosted -> hosted.rename(id, name));
  }

  @Implementation
  protected void setPermission(int id, int permission) {
    EngineServer.request(session, "setPermission " + id + " " + permission,
        hosted -> hosted.permission(id, permission));
  }

  @Implementation
  protected void setAccessControlAccepted(int id, boolean allow) {
    EngineServer.accessControlAccepted(session, id, allow);
  }

  @Implementation
  protected void setAccessControlRejected(int id) {
    EngineServer.accessControlRejected(session, id);
  }

  @Implementation
  protected ArrayList<SessionClient> getClients() {
    return EngineServer.clients(session);
  }

  @Implementation
  protected SessionClient getClient(int id) {
    return EngineServer.client(session, id);
  }

  @Implementation
  protected SessionClient getMyClient() {
    return EngineServer.myClient(session);
  }

  @Implementation
  protected int getSessionId() {
    return EngineServer.sessionId(session);
  }

  @Implementation
  protected int getCommunicationPermissions(int id) {
    return EngineServer.communicationPermissions(session, id);
  }

  @Implementation
  protected EnabledModules getEnabledModules() {
    return EngineServer.enabledModules(session);
  }

  @Implementation
  protected void setAudio(Audio audio) {
    EngineServer.setModule(session, audio);
  }

  @Implementation
  protected void setVideo(Video video) {
    EngineServer.setModule(session, video);
  }

  @Implementation
  protected void setChat(Chat chat) {
    EngineServer.setModule(session, chat);
  }

  @Implementation
  protected void setDesktopSharing(DesktopSharing desktopSharing) {
    EngineServer.setModule(session, desktopSharing);
  }

  @Implementation
  protected void close() {
    EngineServer.close(session);
  }
}
