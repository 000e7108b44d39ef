/*
 * Starts SessionService through intents against session 4711, which EngineServer hosts, and checks
 * the results. It looks at the foreground notification, the host's client count, the local and
 * remote session fields, and whether the service stopped itself. The join helper opens the local
 * session the same way for every test. setUp resets AppHost and hosts the session afresh before
 * each test. Connection-state callbacks are also fed to the service directly, to check which
 * states close the session.
 */
package com.brinelix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;

import com.brinelix.activities.WelcomeActivity;
import com.brinelix.standin.EngineServer;
import com.openscape.oswebcollab.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowService;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

/** SessionService: foreground while a session exists, closing, connection states, stopping. */
@RunWith(RobolectricTestRunner.class)
public class SessionServiceTest {
  private final Context app = RuntimeEnvironment.getApplication();

  @Before
  public void setUp() {
    AppHost.reset();
    EngineServer.host(4711, "Host");
  }

  @Test
  public void aJoinedSessionIsForegroundUntilSessionCloseStopsTheService() throws IOException {
    SessionService service = join();
    Notification notification = shadowOf(service).getLastForegroundNotification();
    assertEquals(app.getString(R.string.session_notification_title),
        shadowOf(notification).getContentTitle().toString());
    assertEquals(2, EngineServer.session(4711).clients().size());
    // The permission settings given to the engine must equal the bundled settings.xml asset byte
    // for byte. In addition, no log line under the service's tag may report that loading the file
    // failed.
    assertEquals(new String(Files.readAllBytes(Paths.get("src/main/assets/settings.xml"))),
        EngineServer.permissionSettings(service.localSession));
    for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("BrinelixSessionServic")) {
      assertFalse(item.msg, item.msg.startsWith("failed to load settings.xml"));
    }

    // SESSION_CLOSE arrives as a further start command and ends the local session. Ann leaves, so
    // the host's count falls from 2 to 1. With no session left, the service leaves the foreground
    // and stops itself.
    app.startService(new Intent(app, SessionService.class).setAction("SESSION_CLOSE"));
    AppHost.settle();

    assertNull(service.localSession);
    assertEquals(1, EngineServer.session(4711).clients().size());
    assertTrue(shadowOf(service).isForegroundStopped());
    assertTrue(shadowOf(service).isStoppedBySelf());
  }

  @Test
  public void state0ClosesAndTellsTheFirstListener() {
    // The welcome screen is started before the join so that a screen is listening when the session
    // closes. The test then expects that screen's network-error dialog.
    AppHost.start(WelcomeActivity.class, null);
    SessionService service = join();

    // The host side dropping client 2, Ann, ends her connection. The service must close the local
    // session and stop itself.
    EngineServer.session(4711).leave(2);
    AppHost.settle();

    assertNull(service.localSession);
    assertTrue(shadowOf(service).isStoppedBySelf());
    assertEquals(app.getString(R.string.join_error_network),
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
  }

  @Test
  public void state24AsksToCloseUnlessItFollows8() {
    SessionService service = join();
    // A 24 that comes straight after 8 is ignored, so the session stays. A 24 that follows 40
    // closes it: Ann leaves the host's session and its count falls from 2 to 1.
    service.onSessionConnectionStateChanged(8);
    service.onSessionConnectionStateChanged(24);
    AppHost.settle();
    assertNotNull(service.localSession);

    service.onSessionConnectionStateChanged(40);
    service.onSessionConnectionStateChanged(24);
    AppHost.settle();

    assertNull(service.localSession);
    assertEquals(1, EngineServer.session(4711).clients().size());
  }

  @Test
  public void theServiceStopsItselfOnlyWhenBothSessionsAreGone() {
    SessionService service = join();
    // A second start with forRemoteManager opens the remote session alongside the local one. The
    // notification text switches to the remote-manager description.
    app.startService(new Intent(app, SessionService.class).putExtra("name", "Ann")
        .putExtra("forRemoteManager", true));
    AppHost.settle();
    assertNotNull(service.remoteSession);
    assertEquals(app.getString(R.string.remote_manager_notification_description),
        shadowOf(shadowOf(service).getLastForegroundNotification()).getContentText().toString());

    // Closing only the local session must not stop the service while the remote session remains.
    // Only requestRemoteClose, which removes the last session, lets the service stop itself.
    app.startService(new Intent(app, SessionService.class).setAction("SESSION_CLOSE"));
    AppHost.settle();
    ShadowService shadow = shadowOf(service);
    assertNull(service.localSession);
    assertFalse(shadow.isStoppedBySelf());

    service.requestRemoteClose();
    AppHost.settle();
    assertNull(service.remoteSession);
    assertTrue(shadow.isStoppedBySelf());
  }

  /** Joins session 4711 as Ann through a start of the service, as WelcomeActivity asks for it. */
  private SessionService join() {
    // The service instance is fetched before the start intent is sent. The assertion below makes
    // every test fail early if the join did not produce a local session.
    SessionService service = AppHost.service();
    app.startService(new Intent(app, SessionService.class).putExtra("name", "Ann")
        .putExtra("sessionId", 4711));
    AppHost.settle();
    assertNotNull(service.localSession);
    return service;
  }
}
