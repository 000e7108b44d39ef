/*
 * Drives WelcomeActivity and SettingsActivity through their real views and dialogs, with
 * EngineServer answering session and licence requests. The tests check dialog texts, stored
 * preferences, view visibility and the next screen started. The helpers at the bottom find buttons
 * by their label, click buttons of the latest AlertDialog and read its message, and call
 * AppHost.settle after every click. Two tests run a small HTTP server on a free loopback port,
 * either to serve an alternative server's conninfo.xml or to stand for an unreachable one. Managed
 * restrictions are set through the RestrictionsManager shadow to test locked settings.
 */
package com.brinelix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.RestrictionsManager;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.brinelix.activities.RemoteManagerActivity;
import com.brinelix.activities.SessionActivity;
import com.brinelix.activities.SettingsActivity;
import com.brinelix.activities.WelcomeActivity;
import com.brinelix.fcc.SessionClient;
import com.brinelix.standin.EngineServer;
import com.openscape.oswebcollab.R;
import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The welcome screen's jobs: start, settings, create, join, alternative server, remote manager. */
@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {
  private final Context app = RuntimeEnvironment.getApplication();
  /**
   * Default shared preferences, where the screens keep the licence, credentials, logging and
   * alternative-server settings these tests read and write.
   */
  private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

  @Before
  public void setUp() {
    AppHost.reset();
  }

  @Test
  public void startShowsTheControlsBoundToTheServiceAndMigratesACleartextPassword() {
    // A cleartext password and the logging switch are stored before start. This checks that start
    // encodes the password and passes the switch to the engine.
    prefs.edit().putString("password", "sécret").putBoolean("logging_default_enabled", true).apply();
    // The remembered name is kept in a separate preferences file named WelcomeActivity under key
    // com.brinelix.NAME. Start must copy it into the name field.
    app.getSharedPreferences("WelcomeActivity", 0).edit().putString("com.brinelix.NAME", "Ann").apply();

    WelcomeActivity welcome = AppHost.start(WelcomeActivity.class, null);

    assertEquals("Ann", name(welcome).getText().toString());
    assertEquals(View.VISIBLE, welcome.findViewById(R.id.welcomeJoinCreateContainer).getVisibility());
    assertEquals(View.GONE, welcome.findViewById(R.id.welcomeLoadingIndicator).getVisibility());
    assertEquals(View.GONE, welcome.findViewById(R.id.welcome_rooted_warning).getVisibility());
    assertNotNull(welcome.serviceBinder);
    // Start records the app's version code under _version_code_. The default of -1 makes a missing
    // entry fail this check.
    assertEquals(42, prefs.getInt("_version_code_", -1));
    // The cleartext is replaced in place by its encoded form, and is_password_encoded marks the
    // stored value as converted.
    assertEquals("c8OpY3JldA==", prefs.getString("password", ""));
    assertTrue(prefs.getBoolean("is_password_encoded", false));
    assertTrue(EngineServer.loggingEnabled());
    welcome.findViewById(R.id.welcome_settings).performClick();
    assertTrue(AppHost.next() instanceof SettingsActivity);
  }

  @Test
  public void settingsShowValuesAndVersionAndAcceptCrashReports() {
    prefs.edit().putString("license_number", "L-1").apply();
    SettingsActivity settings = AppHost.start(SettingsActivity.class, null);

    assertEquals("L-1", settings.findPreference("license_number").getSummary().toString());
    Preference version = settings.findPreference("version");
    // Only the prefix is fixed. The build time after "built " varies and is not compared.
    assertTrue(version.getSummary().toString().startsWith("Version 2.4.0 (stand-in) built "));
    // With no managed restrictions, mdm_configured is absent and the alternative-server switch
    // stays editable. The managed test below expects the opposite.
    assertNull(settings.findPreference("mdm_configured"));
    assertTrue(settings.findPreference("use_alternative_server").isEnabled());
    Preference crash = settings.findPreference("send_crashlytics");
    // The crash-report switch's listener must return true, which accepts the change so the
    // preference keeps the new value.
    assertTrue(crash.getOnPreferenceChangeListener().onPreferenceChange(crash, true));
  }

  @Test
  public void createAsksForCredentialsAndAName_thenTheLicenceIsRefused() {
    WelcomeActivity welcome = AppHost.start(WelcomeActivity.class, null);
    press(welcome, R.string.welcome_create);
    // With no licence data stored, create first asks for credentials. Confirming that dialog opens
    // the settings screen.
    assertEquals(app.getString(R.string.welcome_enter_credentials), message());
    button(DialogInterface.BUTTON_POSITIVE);
    SettingsActivity settings = (SettingsActivity) AppHost.next();
    EditTextPreference password = (EditTextPreference) settings.findPreference("password");
    // The password dialog is confirmed twice, the second time with the field left as the dialog
    // shows it. The assertions below then check that the value was encoded once and not
    // re-encoded.
    confirmPassword(settings, password, "geheim");
    confirmPassword(settings, password, null); // again, as the same screen shows it
    assertEquals("Z2VoZWlt", prefs.getString("password", ""));
    assertTrue(prefs.getBoolean("is_password_encoded", false));

    prefs.edit().putString("license_number", "L-1").putString("username", "ann").apply();
    // A name of a single space is rejected with an error on the name field. The single licence
    // entry checked at the end shows that this attempt never reached the engine.
    name(welcome).setText(" ");
    press(welcome, R.string.welcome_create);
    assertEquals(app.getString(R.string.enter_name_invalid), name(welcome).getError().toString());

    name(welcome).setText("Ann");
    press(welcome, R.string.welcome_create);

    // With a valid name, the engine refuses licence L-1. licences() shows the engine got the
    // number, username and password as typed, not the encoded stored form.
    assertEquals(app.getString(R.string.login_error_licence_infos_invalid), message());
    assertEquals(Arrays.asList("L-1"), EngineServer.refusedLicences());
    assertEquals(Arrays.asList("L-1 ann geheim"), EngineServer.licences());
    assertEquals(View.VISIBLE, welcome.findViewById(R.id.welcomeJoinCreateContainer).getVisibility());
    // After the refusal, creation is undone: creatingSession is cleared, the local session is gone
    // and the service stops itself.
    assertFalse(welcome.creatingSession);
    assertNull(AppHost.service().localSession);
    assertTrue(shadowOf(AppHost.service()).isStoppedBySelf());
  }

  @Test
  public void behindTheLicence_theNumberShowsAndTheFirstParticipantOpensTheSession() {
    // creating() leaves the screen just before the engine answers, so onSessionCreated can be
    // called by hand.
    WelcomeActivity welcome = creating();
    // hostedBy ties the service's local session to session 4711 with Ann as host, so created.join
    // below adds participants to it.
    EngineServer.HostedSession created =
        EngineServer.hostedBy(AppHost.service().localSession, 4711, "Ann");
    welcome.onSessionCreated(4711);
    AppHost.settle();
    assertEquals("4711", ((TextView) welcome.findViewById(R.id.sessionNumberField)).getText());

    // The first participant joining with active permission completes creation. The screen clears
    // the flag, asks the engine to make client 2 presenter, and opens SessionActivity.
    created.join("Bob", SessionClient.PERMISSION_ACTIVE);
    AppHost.settle();

    assertFalse(welcome.creatingSession);
    assertEquals(Arrays.asList("setPresentator 2"), created.requests());
    assertTrue(AppHost.next() instanceof SessionActivity);
  }

  @Test
  public void behindTheLicence_cancelEndsCreation() {
    WelcomeActivity welcome = creating();
    welcome.onSessionCreated(4711);
    AppHost.settle();

    welcome.findViewById(R.id.cancelCreateSessionButton).performClick();
    AppHost.settle();

    assertFalse(welcome.creatingSession);
    assertNull(welcome.findViewById(R.id.sessionNumberField));
    assertEquals(View.VISIBLE, welcome.findViewById(R.id.welcomeJoinCreateContainer).getVisibility());
    assertNull(AppHost.service().localSession);
    assertTrue(shadowOf(AppHost.service()).isStoppedBySelf());
  }

  @Test
  public void behindTheLicence_aDestroyedScreenLeavesNoBindingOrListener() {
    WelcomeActivity welcome = creating();
    // recreate destroys the screen while creation is still pending. The destroyed instance must be
    // neither bound to the service nor left as a listener on the local session, which is still
    // open.
    welcome.recreate();
    AppHost.settle();

    assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections()
        .contains(welcome));
    assertFalse(AppHost.service().localSession.getListener().getListeners().contains(welcome));
  }

  @Test
  public void joinByNumber_aNonNumberKeepsTheDialog_anUnknownNumberGivesTheControlsBack_thenTheNumberOpens() {
    EngineServer.host(4711, "Host");
    WelcomeActivity welcome = named();
    press(welcome, R.string.welcome_join);
    AlertDialog numberDialog = ShadowAlertDialog.getLatestAlertDialog();
    EditText number = (EditText) shadowOf(numberDialog).getView();

    // A non-numeric entry shows the failure message while the number dialog stays open. A
    // well-formed but unhosted number closes the dialog and, once the message is dismissed, gives
    // back the controls and the name field with no session.
    number.setText("12ab");
    button(DialogInterface.BUTTON_POSITIVE);
    assertEquals(app.getString(R.string.session_join_failed_message), message());
    assertTrue(numberDialog.isShowing());

    number.setText("999");
    numberDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    AppHost.settle();
    assertFalse(numberDialog.isShowing());
    assertEquals(app.getString(R.string.session_join_failed_message), message());
    button(DialogInterface.BUTTON_POSITIVE);
    assertEquals(View.VISIBLE, welcome.findViewById(R.id.welcomeJoinCreateContainer).getVisibility());
    assertTrue(name(welcome).isEnabled());
    assertNull(AppHost.service().localSession);

    // Joining 4711 makes Ann client 2 after the Host, and SessionActivity opens.
    join(welcome, "4711");
    assertEquals("Ann", EngineServer.session(4711).client(2).getName());
    assertTrue(AppHost.next() instanceof SessionActivity);
  }

  @Test
  public void joinByNumberWithoutNetworkShowsTheNetworkError() {
    EngineServer.host(4711, "Host");
    WelcomeActivity welcome = named();
    // With no active network, the join fails before reaching the engine, so the hosted session
    // still holds only the Host.
    shadowOf((ConnectivityManager) welcome.getSystemService(Context.CONNECTIVITY_SERVICE))
        .setActiveNetworkInfo(null);
    join(welcome, "4711");
    assertEquals(app.getString(R.string.join_error_network), message());
    assertEquals(1, EngineServer.session(4711).clients().size());
  }

  @Test
  public void joinFailuresShowTheirDialogsAndThePasswordPromptJoinsAgain() {
    // The three hosts give three failures: locked, too many sessions, and password required. For
    // the password, a wrong entry brings the prompt back and the right one joins, leaving two
    // clients in session 3.
    EngineServer.host(1, "Host").locked(true);
    EngineServer.host(2, "Host").tooManySessions(true);
    EngineServer.host(3, "Host").password("pw");
    WelcomeActivity welcome = named();

    join(welcome, "1");
    assertEquals(app.getString(R.string.session_join_failed_locked), message());
    join(welcome, "2");
    assertEquals(app.getString(R.string.session_join_failed_too_many_sessions), message());
    join(welcome, "3");
    // Each round reads the latest dialog. The second pass therefore checks that a wrong password
    // brings a fresh prompt, again with a masked field and the password title.
    for (String password : new String[] {"wrong", "pw"}) {
      AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
      assertEquals(app.getString(R.string.session_join_failed_password_title),
          shadowOf(prompt).getTitle().toString());
      EditText field = (EditText) shadowOf(prompt).getView();
      assertTrue(field.getTransformationMethod() instanceof PasswordTransformationMethod);
      field.setText(password);
      button(DialogInterface.BUTTON_POSITIVE);
    }

    assertEquals(2, EngineServer.session(3).clients().size());
    assertTrue(AppHost.next() instanceof SessionActivity);
  }

  @Test
  public void alternativeServerGivesTheServerListOrItsLoadError() throws Exception {
    // Port 0 lets the system choose a free loopback port. The handler serves a conninfo.xml whose
    // server list the join must hand to the engine.
    HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
    server.createContext("/site/content/conninfo.xml", exchange -> {
      byte[] body = "<conninfo><strServerList>srv1;srv2</strServerList></conninfo>"
          .getBytes(StandardCharsets.UTF_8);
      exchange.sendResponseHeaders(200, body.length);
      exchange.getResponseBody().write(body);
      exchange.close();
    });
    server.start();
    String base = "http://127.0.0.1:" + server.getAddress().getPort();
    EngineServer.host(4711, "Host");
    prefs.edit().putBoolean("use_alternative_server", true)
        .putString("alternative_server", base + "/site").apply();
    WelcomeActivity welcome = named();
    try {
      join(welcome, "4711");
      // The join waits for the HTTP answer, so the test polls up to 500 times at 10 ms, about five
      // seconds, settling each time until the local session exists.
      for (int i = 0; i < 500 && AppHost.service().localSession == null; i++) {
        Thread.sleep(10);
        AppHost.settle();
      }
      // servers() reports the served list, then "|" and an empty second part.
      assertEquals("srv1;srv2|", EngineServer.servers(AppHost.service().localSession));
      assertTrue(AppHost.next() instanceof SessionActivity);

      int closedPort;
      // Binding a socket and closing it again yields a port with nothing listening, so the second
      // join's download fails.
      try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
        closedPort = socket.getLocalPort();
      }
      prefs.edit().putString("alternative_server", "http://127.0.0.1:" + closedPort + "/site").apply();
      join(welcome, "4711");
      // The expected load-error text is formatted with the path /conninfo.xml and an empty detail.
      // The loop below polls for it the same way as above.
      String expected = app.getString(R.string.session_info_load_error, "/conninfo.xml", "");
      for (int i = 0; i < 500 && !expected.equals(message()); i++) {
        Thread.sleep(10);
        AppHost.settle();
      }
      assertEquals(expected, message());
      assertEquals(View.VISIBLE, welcome.findViewById(R.id.welcomeJoinCreateContainer).getVisibility());
    } finally {
      server.stop(0);
    }
  }

  @Test
  public void remoteManagerLoginIsRefused_behindItTheRemoteManagerOpens() {
    prefs.edit().putString("license_number", "L-1").putString("password", "sécret").apply();
    WelcomeActivity welcome = named();
    press(welcome, R.string.welcome_remote_manager);

    assertEquals(app.getString(R.string.login_error_licence_infos_invalid), message());
    // The remote-manager login sends an empty username, hence the two spaces, along with the
    // password as stored.
    assertEquals(Arrays.asList("L-1  sécret"), EngineServer.licences());
    assertNull(AppHost.service().remoteSession);
    assertEquals(View.VISIBLE, welcome.findViewById(R.id.welcomeJoinCreateContainer).getVisibility());

    // The success is delivered by hand, first to the service and then to the screen. Afterwards
    // the service holds a remoteManager and the screen opens RemoteManagerActivity.
    LoginResult login = new LoginResult("Ann", "RemoteManager", "{user}", false);
    AppHost.service().onRemoteSessionUserLoginSuccess(login);
    welcome.onRemoteSessionUserLoginSuccess(login);
    assertNotNull(AppHost.service().remoteManager);
    assertTrue(AppHost.next() instanceof RemoteManagerActivity);
  }

  @Test
  public void loginErrorsOfCode13MapToTheirMessagesBySubcode() {
    WelcomeActivity welcome = AppHost.start(WelcomeActivity.class, null);
    // Each row is code, subcode and expected text. Code 13 maps subcodes 1 to 7 and 1337 to their
    // own texts. Any other subcode, such as 8, or another code, such as 12, gives the
    // unknown-error text.
    int[][] cases = {{13, 1, R.string.login_error_invalid_username_or_password},
        {13, 2, R.string.login_error_single_signon_failed}, {13, 3, R.string.login_error_user_expired},
        {13, 4, R.string.login_error_user_disabled}, {13, 5, R.string.login_error_group_disabled},
        {13, 6, R.string.login_error_logontime_invalid},
        {13, 7, R.string.login_error_licence_infos_invalid},
        {13, 1337, R.string.login_error_remote_manager_not_allowed},
        {13, 8, R.string.login_error_unknown}, {12, 1, R.string.login_error_unknown}};
    for (int[] c : cases) {
      welcome.onSessionUserLoginError(c[0], c[1]);
      // The code/subcode pair is the assertion message, so a failing row identifies itself.
      assertEquals(c[0] + "/" + c[1], app.getString(c[2]), message());
    }
  }

  @Test
  public void aManagedPasswordNoneDisablesCreateAndTheLicenceFieldsAreLocked() {
    // The managed restrictions supply a licence, a username, the password value none and a
    // server-list URL. Start copies these into preferences, encoding the password and switching on
    // the alternative server with that URL.
    Bundle managed = new Bundle();
    managed.putString("mdm_license", "M-1");
    managed.putString("mdm_username", "it");
    managed.putString("mdm_password", "none");
    managed.putString("mdm_server_list_url", "https://servers.example");
    shadowOf((RestrictionsManager) app.getSystemService(Context.RESTRICTIONS_SERVICE))
        .setApplicationRestrictions(managed);

    WelcomeActivity welcome = AppHost.start(WelcomeActivity.class, null);

    // A managed password of none disables create and shows the matching help text. The settings
    // screen then shows mdm_configured and disables every field copied from the restrictions.
    assertFalse(welcome.findViewById(R.id.createSession).isEnabled());
    assertEquals(app.getString(R.string.welcome_mdm_password_none), welcome.helpText.getText().toString());
    assertEquals("M-1", prefs.getString("license_number", ""));
    assertEquals("it", prefs.getString("username", ""));
    assertEquals("bm9uZQ==", prefs.getString("password", ""));
    assertTrue(prefs.getBoolean("use_alternative_server", false));
    assertEquals("https://servers.example", prefs.getString("alternative_server", ""));
    SettingsActivity settings = AppHost.start(SettingsActivity.class, null);
    assertNotNull(settings.findPreference("mdm_configured"));
    for (String key : new String[] {"license_number", "username", "password", "alternative_server"}) {
      assertFalse(key, settings.findPreference(key).isEnabled());
    }
  }

  // ---------------------------------------------------------------- helpers

  /** The welcome screen with the name Ann entered. */
  private WelcomeActivity named() {
    WelcomeActivity welcome = AppHost.start(WelcomeActivity.class, null);
    name(welcome).setText("Ann");
    return welcome;
  }

  /** As onButtonCreate and the service's startSession leave it before asking the engine. */
  private WelcomeActivity creating() {
    WelcomeActivity welcome = named();
    // Setting the flag and opening the local session directly skips the dialogs and the licence
    // request. Only the engine's answer is left for the tests to simulate.
    welcome.creatingSession = true;
    AppHost.service().createLocalSession(false);
    return welcome;
  }

  /** Opens the settings screen's password dialog, types text unless null, and presses OK. */
  private static void confirmPassword(SettingsActivity settings, EditTextPreference password,
      String text) {
    ListView list = settings.getListView();
    // The password preference is found by identity among the list adapter's items and clicked,
    // which opens its edit dialog.
    for (int i = 0; i < list.getAdapter().getCount(); i++) {
      if (list.getAdapter().getItem(i) == password) {
        list.performItemClick(null, i, i);
      }
    }
    // A null text leaves the field showing the dialog's current value, so OK confirms that value
    // unchanged.
    if (text != null) {
      password.getEditText().setText(text);
    }
    button(DialogInterface.BUTTON_POSITIVE);
  }

  private void join(WelcomeActivity welcome, String number) {
    // Presses Join, types the number into the dialog's only view and confirms it. Any failure then
    // appears in the latest dialog.
    press(welcome, R.string.welcome_join);
    ((EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).setText(number);
    button(DialogInterface.BUTTON_POSITIVE);
  }

  private static EditText name(Activity activity) {
    return (EditText) activity.findViewById(R.id.sessionName);
  }

  private static void press(Activity activity, int text) {
    find(activity.getWindow().getDecorView(), activity.getString(text)).performClick();
    AppHost.settle();
  }

  private static View find(View view, String text) {
    // Searches depth first from the given view for the first TextView whose text equals the label.
    // Buttons match because Button extends TextView. If nothing matches it returns null, and press
    // then throws a NullPointerException.
    if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
      return view;
    }
    for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
      View found = find(((ViewGroup) view).getChildAt(i), text);
      if (found != null) {
        return found;
      }
    }
    return null;
  }

  private static void button(int which) {
    ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
    AppHost.settle();
  }

  private static String message() {
    // Returns null when the latest dialog has no message, so a comparison with expected text fails
    // instead of throwing.
    CharSequence message = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage();
    return message == null ? null : message.toString();
  }
}
