package com.brinelix.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.brinelix.AppHost;
import com.brinelix.fcc.ConnectionInfoLoader;
import com.brinelix.standin.EngineServer;
import com.openscape.oswebcollab.R;
import com.sun.net.httpserver.HttpServer;

import app.ui.JoinByLinkLoaderDelegate;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Joining a session by a brinelix://CODE/SERVER link, its error paths and the log_ links. */
@RunWith(RobolectricTestRunner.class)
public class JoinByLinkActivityTest {

  @Before
  public void reset() {
    AppHost.reset();
  }

  private static JoinByLinkActivity open(String link) {
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), JoinByLinkActivity.class);
    // A null link starts the activity with no action or data, which is one of the invalid-link
    // cases below.
    if (link != null) {
      intent.setAction(Intent.ACTION_VIEW).setData(Uri.parse(link));
    }
    return AppHost.start(JoinByLinkActivity.class, intent);
  }

  private static String dialogMessage() {
    AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
    // A dismissed dialog counts as no dialog, so one left over from an earlier step cannot satisfy
    // a check.
    return dialog == null || !dialog.isShowing() ? null : shadowOf(dialog).getMessage().toString();
  }

  private static String text(int id) {
    return RuntimeEnvironment.getApplication().getString(id);
  }

  @Test
  public void linkLoadsTheConnectionInfoAndJoinsTheHostedSession() throws Exception {
    HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
    // The latch holds back the HTTP answer so the loading state can be checked: controls, create
    // and help hidden, indicator shown. countDown below releases it.
    CountDownLatch answer = new CountDownLatch(1);
    server.createContext("/site/content/conninfo.xml", exchange -> {
      try {
        // If countDown does not come within ten seconds, the handler answers anyway once the wait
        // ends.
        answer.await(10, TimeUnit.SECONDS);
      } catch (InterruptedException e) {
        throw new IOException(e);
      }
      byte[] body = ("<conninfo><strServerList>srv1;srv2</strServerList>"
          + "<strServerListURL>https://list.example/servers</strServerListURL></conninfo>")
          .getBytes(StandardCharsets.UTF_8);
      exchange.sendResponseHeaders(200, body.length);
      exchange.getResponseBody().write(body);
      exchange.close();
    });
    server.start();
    EngineServer.host(4711, "Host").linkCode("abc").password("pw");
    try {
      JoinByLinkActivity a =
          open("brinelix://abc/http://127.0.0.1:" + server.getAddress().getPort() + "/site");
      View controls = a.findViewById(R.id.welcomeJoinCreateContainer);
      assertEquals(View.GONE, a.findViewById(R.id.createSession).getVisibility());
      assertEquals(View.GONE, a.findViewById(R.id.welcome_help).getVisibility());
      assertEquals(View.GONE, controls.getVisibility());
      assertEquals(View.VISIBLE, a.findViewById(R.id.welcomeLoadingIndicator).getVisibility());

      answer.countDown();
      // After the answer the controls become visible. Their first child is then clicked as the
      // join button.
      AppHost.await(() -> controls.getVisibility() == View.VISIBLE);
      assertEquals(View.VISIBLE, a.findViewById(R.id.sessionName).getVisibility());
      ((EditText) a.findViewById(R.id.sessionName)).setText("Ann");
      ((ViewGroup) controls).getChildAt(0).performClick();

      // The service start carries the link code and both conninfo values unchanged.
      Intent start = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService();
      assertEquals("abc", start.getStringExtra("linkSessionId"));
      assertEquals("srv1;srv2", start.getStringExtra("linkServersList"));
      assertEquals("https://list.example/servers", start.getStringExtra("linkServersURL"));
      AppHost.settle();
      // the hosted session wants its password
      AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
      ((EditText) shadowOf(prompt).getView()).setText("pw");
      prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
      AppHost.settle();

      assertTrue(AppHost.next() instanceof SessionActivity);
      // Ann is the second client, after the Host.
      assertEquals("Ann", EngineServer.session(4711).clients().get(1).getName());
    } finally {
      server.stop(0);
    }
  }

  @Test
  public void badLinksShowTheInvalidLinkDialogThatFinishes() {
    // A null link, a link with no code and a link with no server are all invalid. Pressing OK on
    // the dialog finishes the activity.
    for (String link : new String[] {null, "brinelix:///srv", "brinelix://abc"}) {
      JoinByLinkActivity a = open(link);
      assertEquals(link, text(R.string.join_error_invalid_link), dialogMessage());
      ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
      AppHost.settle();
      assertTrue(link, a.isFinishing());
    }
  }

  @Test
  public void connectionInfoResults() throws Exception {
    // The freed port gives a refused connection, which the screen reports as the network error
    // while the controls stay hidden.
    int closedPort;
    try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
      closedPort = socket.getLocalPort();
    }
    JoinByLinkActivity a = open("brinelix://x12/http://127.0.0.1:" + closedPort + "/site");
    AppHost.await(() -> dialogMessage() != null);
    assertEquals(text(R.string.join_error_network), dialogMessage());
    assertEquals(View.GONE, a.findViewById(R.id.welcomeJoinCreateContainer).getVisibility());

    // what the loader hands on for an https conninfo with neither value (a parse error)
    new JoinByLinkLoaderDelegate(a).onDownloadError(ConnectionInfoLoader.PARSER_ERROR, "/conninfo.xml", "");
    assertEquals(text(R.string.join_error_invalid_link), dialogMessage());
    // The dialogs are reset before the next call so the check sees that call's dialog rather than
    // the earlier one. Empty values after a completed download also count as an invalid link.
    ShadowAlertDialog.reset();
    new JoinByLinkLoaderDelegate(a).onDownloadCompleted("", "");
    assertEquals(text(R.string.join_error_invalid_link), dialogMessage());
    assertEquals(View.GONE, a.findViewById(R.id.welcomeJoinCreateContainer).getVisibility());

    // codes starting with "x" join without a name
    new JoinByLinkLoaderDelegate(a).onDownloadCompleted("srv1", "");
    // With a server list present, the controls appear but the name field stays hidden, because
    // code x12 starts with x.
    assertEquals(View.GONE, a.findViewById(R.id.sessionName).getVisibility());
    assertEquals(View.VISIBLE, a.findViewById(R.id.welcomeJoinCreateContainer).getVisibility());
  }

  @Test
  public void joinInfoOfAMissingOrNotYetStartedSession() {
    JoinByLinkActivity a = open("brinelix://abc");
    // A link with no server already shows the invalid-link dialog. Clearing it means only dialogs
    // from onJoinInfoReceived are read below.
    ShadowAlertDialog.reset();

    // With waitingForOwners set, the screen shows the invalid-link text.
    a.onJoinInfoReceived(4711, true, 0);
    assertEquals(text(R.string.join_error_invalid_link), dialogMessage());
    ShadowAlertDialog.reset();

    // startedTime is in seconds. The message is the not-yet-started text followed by the locale's
    // date and time for startsAt * 1000 milliseconds.
    long startsAt = 1893456000L;
    a.onJoinInfoReceived(0, false, startsAt);
    Date date = new Date(startsAt * 1000);
    assertEquals(text(R.string.join_reservation_not_yet_startet)
        + " " + android.text.format.DateFormat.getDateFormat(a).format(date)
        + " " + android.text.format.DateFormat.getTimeFormat(a).format(date), dialogMessage());
    ShadowAlertDialog.reset();

    // Permission 0 with no start time is invalid too, and no join is left pending.
    a.onJoinInfoReceived(0, false, 0);
    assertEquals(text(R.string.join_error_invalid_link), dialogMessage());
    assertFalse(a.joinPending);
  }

  @Test
  public void logLinksOnlySetLoggingAndGoToTheWelcomeScreen() {
    // Each log_ code sets the enabled and verbose logging flags: clear turns both off, verbose
    // turns on only verbose, default turns on only enabled. In every case the welcome screen
    // starts, the activity finishes, no dialog shows and no session opens.
    String[][] cases = {{"log_clear", "false false"}, {"log_verbose", "false true"},
        {"log_default", "true false"}};
    for (String[] c : cases) {
      JoinByLinkActivity a = open("brinelix://" + c[0] + "/srv");
      assertEquals(c[0], c[1], EngineServer.loggingEnabled() + " " + EngineServer.loggingVerbose());
      Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
      assertEquals(WelcomeActivity.class.getName(), next.getComponent().getClassName());
      assertTrue(c[0], a.isFinishing());
      assertNull(dialogMessage());
      assertNull(AppHost.service().localSession);
    }
  }
}
