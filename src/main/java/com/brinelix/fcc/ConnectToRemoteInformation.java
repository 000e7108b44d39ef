/*
 * Immutable bundle of the eleven values needed to reach a remote machine, handed as one object to
 * Session.joinRemoteService. The constructor copies each argument straight into a public final
 * field with no checks, so nulls and empty strings are kept as given, and readers access the
 * fields directly.
 */
package com.brinelix.fcc;

public class ConnectToRemoteInformation {
  /**
   * Argument order matches the field order below. Several adjacent String parameters share a type,
   * so swapped arguments still compile.
   */
  public ConnectToRemoteInformation(String guidRemote, String params,
      String server, String remoteClientName, String remoteOSVersion,
      int sessionId, boolean connectRDP, String guidUser, String logInfo,
      String sessionClientName, boolean singleServer) {
    super();
    this.guidRemote = guidRemote;
    this.params = params;
    this.server = server;
    this.remoteClientName = remoteClientName;
    this.remoteOSVersion = remoteOSVersion;
    this.sessionId = sessionId;
    this.connectRDP = connectRDP;
    this.guidUser = guidUser;
    this.logInfo = logInfo;
    this.sessionClientName = sessionClientName;
    this.singleServer = singleServer;
  }
  public final String guidRemote;
  public final String params;
  public final String server;
  public final String remoteClientName;
  public final String remoteOSVersion;
  public final int sessionId;
  public final boolean connectRDP;
  public final String guidUser;
  public final String logInfo;
  public final String sessionClientName;
  public final boolean singleServer;

  @Override
  public String toString() {
    // String fields are wrapped in single quotes while ints and booleans are not. A null String
    // shows as 'null' inside the quotes, because StringBuilder appends the text null.
    return new StringBuilder("ConnectToRemoteInformation{")
        .append("guidRemote='").append(guidRemote).append('\'')
        .append(", params='").append(params).append('\'')
        .append(", server='").append(server).append('\'')
        .append(", remoteClientName='").append(remoteClientName).append('\'')
        .append(", remoteOSVersion='").append(remoteOSVersion).append('\'')
        .append(", sessionId=").append(sessionId)
        .append(", connectRDP=").append(connectRDP)
        .append(", guidUser='").append(guidUser).append('\'')
        .append(", logInfo='").append(logInfo).append('\'')
        .append(", sessionClientName='").append(sessionClientName).append('\'')
        .append(", singleServer=").append(singleServer)
        .append('}').toString();
  }
}
