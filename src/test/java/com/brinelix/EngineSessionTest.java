/*
 * Drives a Session directly against EngineServer and writes each listener callback the tests care
 * about as a string into an Events log, so each test compares that log's order and contents. The
 * join test hosts session 4711 with a Host client before Ann joins it. The licence test hosts
 * nothing, sets licence data and expects exactly one login error.
 */
package com.brinelix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.brinelix.fcc.Session;
import com.brinelix.fcc.SessionClient;
import com.brinelix.fcc.SessionListener;
import com.brinelix.standin.EngineServer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A Session on the stand-in engine: joining a hosted session, and the licence check. */
@RunWith(RobolectricTestRunner.class)
public class EngineSessionTest {

  @Test
  public void joiningAHostedSessionTellsTheListenerOfTheJoinAndTheClients() {
    EngineServer.host(4711, "Host");
    Session session = new Session();
    Events events = new Events();
    session.getListener().addListener(events);

    // as JoinSessionTask calls it: id, name, password, server list, server
    session.joinSession(4711, "Ann", null, "", "");

    // Only the first four entries are compared. They are connection state 40, the join, then one
    // client callback per participant in id order: the Host as 1 and Ann as 2. Any later callbacks
    // go unchecked.
    assertEquals(Arrays.asList("state 40", "joined", "client 1 Host", "client 2 Ann"),
        events.log.subList(0, 4));
    assertEquals(2, session.getMyClient().getId());
    assertEquals(2, session.getClients().size());
    // The membership check goes through a HashSet. It therefore depends on SessionClient's equals
    // and hashCode matching the object getMyClient returns.
    assertTrue(new HashSet<>(session.getClients()).contains(session.getMyClient()));
    assertEquals(4711, session.getSessionId());
  }

  @Test
  public void theLicensedCreateSessionIsRefused() {
    Session session = new Session();
    Events events = new Events();
    session.getListener().addListener(events);
    session.setLicense("123456", "user", "secret");

    session.createSession("Ann", "", "");

    // The whole log must equal this single entry, code 13 with subcode 7. No state, created or
    // error callback may come before or after it.
    assertEquals(Arrays.asList("login error 13 7"), events.log);
  }

  /** Logs the callbacks these tests look at. */
  static class Events implements SessionListener {
    /**
     * Entries are appended in callback order. The callbacks the tests ignore add nothing, so they
     * cannot shift the positions compared above.
     */
    final List<String> log = new ArrayList<>();

    @Override
    public void onSessionJoined() {
      log.add("joined");
    }

    @Override
    public void onSessionUserLoginError(int code, int loginCode) {
      log.add("login error " + code + " " + loginCode);
    }

    @Override
    public void onSessionConnectionStateChanged(int state) {
      log.add("state " + state);
    }

    @Override
    public void onSessionClientJoined(SessionClient client) {
      log.add("client " + client.getId() + " " + client.getName());
    }

    @Override
    public void onSessionError(int category, int reason, String message) {
      log.add("error " + category + " " + reason);
    }

    @Override
    public void onSessionUserLoginSuccess(LoginResult loginResult) {
      log.add("login success");
    }

    @Override
    public void onSessionCreated(int sessionId) {
      log.add("created");
    }

    /**
     * These callbacks are left empty so they never add entries that would break the exact log
     * comparisons.
     */
    @Override
    public void onChangedAccessControl(int slot, int permission) {
    }

    @Override
    public void onSessionSessionError(int reason, String message) {
    }

    @Override
    public void onJoinInfoReceived(int permission, boolean waitingForOwners, long startedTime) {
    }

    @Override
    public void onSessionConnectionInfo(int info) {
    }

    @Override
    public void onSessionClientLeft(int userId) {
    }

    @Override
    public void onSessionClientUpdated(SessionClient sessionClient) {
    }

    @Override
    public void onSessionDisplayError(DisplayError err) {
    }

    @Override
    public void onSessionModulePermissionUpdated(EnabledModules permission) {
    }
  }
}
