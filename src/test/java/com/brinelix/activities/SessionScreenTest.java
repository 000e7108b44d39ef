/*
 * Drives SessionActivity end to end against a session hosted by EngineServer. Before each test,
 * AppHost is reset and session 4711 is hosted; AppHost.joinSession then joins it. Each test pushes
 * server-side events through the hosted session (module changes, clients leaving, demo timeouts,
 * access-control requests) and checks how the screen reacts. AppHost.settle follows every push so
 * that queued work reaches the UI before assertions run. The dialog helpers always read the latest
 * alert dialog, so each call must come right after the action that shows it.
 */
package com.brinelix.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Instrumentation;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.brinelix.AppHost;
import com.brinelix.EnabledModules;
import com.brinelix.fcc.Video;
import com.brinelix.fragments.NavigationDrawerFragment;
import com.brinelix.fragments.SessionDesktopFragment;
import com.brinelix.fragments.SessionLoadingFragment;
import com.brinelix.fragments.SessionParticipantFragment;
import com.brinelix.standin.EngineServer;
import com.openscape.oswebcollab.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import app.session.ui.SessionFragment;

/** The in-session screen, on a session hosted by the stand-in server and joined as a user would. */
@RunWith(RobolectricTestRunner.class)
public class SessionScreenTest {
  /**
   * The session hosted for the current test. Tests call it to act as the server and to read back
   * what the client sent.
   */
  private EngineServer.HostedSession host;

  @Before
  public void setUp() {
    // Reset comes before hosting, so each test starts from AppHost's reset state rather than one a
    // previous test left.
    AppHost.reset();
    // The hosted session number is the one every test joins; the drawer header is later expected
    // to show it as text.
    host = EngineServer.host(4711, "Host");
  }

  /** Runs the drawer's animations: advances the clock and draws the window, frame by frame. */
  static void frames(Activity activity) {
    // Drawing needs a target. Nothing is read back from this bitmap, so its size does not matter.
    Canvas canvas = new Canvas(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888));
    // Twenty steps of 50 ms advance one second of main-looper time, drawing after each step.
    for (int i = 0; i < 20; i++) {
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
      activity.getWindow().getDecorView().draw(canvas);
    }
    // Settles once the frames are done, so work posted during them has run before the caller
    // asserts.
    AppHost.settle();
  }

  /**
   * Reads the state directly from NavigationDrawerFragment's layout and container fields, not from
   * anything drawn.
   */
  static boolean drawerOpen(SessionActivity activity) {
    NavigationDrawerFragment drawer = activity.navigationDrawer;
    return drawer.mDrawerLayout.isDrawerOpen(drawer.mFragmentContainerView);
  }

  /**
   * Fails unless the latest recorded alert dialog exists, has exactly this title and is still
   * showing. A dismissed dialog therefore does not pass.
   */
  static AlertDialog dialogTitled(String title) {
    AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
    assertNotNull(dialog);
    assertEquals(title, shadowOf(dialog).getTitle().toString());
    assertTrue(dialog.isShowing());
    return dialog;
  }

  /**
   * Takes one of DialogInterface's BUTTON_ constants, then settles so the listener's effect on the
   * hosted session can be checked.
   */
  static void click(AlertDialog dialog, int button) {
    dialog.getButton(button).performClick();
    AppHost.settle();
  }

  @Test
  public void drawerListsTheModulesSwapsFragmentsAndToggles() {
    // The host has no modules set here, and the drawer shows five rows with leave last.
    SessionActivity activity = AppHost.joinSession(4711, "Ann");

    ListView list = activity.findViewById(R.id.navigation_list);
    List<String> titles = new ArrayList<>();
    List<Integer> icons = new ArrayList<>();
    for (int i = 0; i < list.getChildCount(); i++) {
      TextView row = (TextView) list.getChildAt(i);
      titles.add(row.getText().toString());
      icons.add(shadowOf(row.getCompoundDrawables()[0]).getCreatedFromResId());
    }
    // The row order gives the item ids checked in drawerItemsFollowTheEnabledModules: Desktop 3,
    // Participants 0, Chat 1, Communication 2, Leave 4. Leave uses the default icon instead of a
    // selected one.
    assertEquals(Arrays.asList("Desktop", "Participants", "Chat", "Communication", "Leave the session"), titles);
    assertEquals(Arrays.asList(R.drawable.item_navigation_selected_desktop,
        R.drawable.item_navigation_selected_participant, R.drawable.item_navigation_selected_chat,
        R.drawable.item_navigation_selected_communication, R.drawable.item_navigation_default), icons);
    // The header shows the joined session number.
    assertEquals("4711", ((TextView) activity.findViewById(R.id.navigation_session_id)).getText().toString());
    // a user who has not learned the drawer sees it open, on the first module (desktop)
    assertTrue(drawerOpen(activity));
    assertTrue(list.isItemChecked(0));
    assertTrue(activity.getFragmentManager().findFragmentById(R.id.container) instanceof SessionDesktopFragment);

    // the action bar's drawer toggle closes and opens it
    shadowOf(activity).clickMenuItem(android.R.id.home);
    // frames runs the close animation before the state is read.
    frames(activity);
    assertFalse(drawerOpen(activity));
    // With the drawer closed, the action bar shows the current module's title.
    assertEquals("Desktop", activity.getActionBar().getTitle().toString());
    shadowOf(activity).clickMenuItem(android.R.id.home);
    frames(activity);
    assertTrue(drawerOpen(activity));
    // Toggling the drawer by hand stores navigation_drawer_learned in the default shared
    // preferences. The reopened screen below then starts with the drawer shut.
    assertTrue(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("navigation_drawer_learned", false));

    // Clicking row 1 swaps the container to participants and closes the drawer.
    list.performItemClick(list.getChildAt(1), 1, list.getItemIdAtPosition(1));
    frames(activity);
    assertFalse(drawerOpen(activity));
    assertTrue(activity.getFragmentManager().findFragmentById(R.id.container) instanceof SessionParticipantFragment);
    assertEquals("Participants", activity.getActionBar().getTitle().toString());

    // the screen opened again: loading first, then the session; the learned drawer stays shut
    ActivityController<SessionActivity> again = Robolectric.buildActivity(SessionActivity.class).create();
    // Running pending transactions right after create exposes what the container holds before
    // start and resume: the loading fragment.
    again.get().getFragmentManager().executePendingTransactions();
    assertTrue(again.get().getFragmentManager().findFragmentById(R.id.container) instanceof SessionLoadingFragment);
    // Only after start, resume, visible and a settle does the desktop fragment replace the loading
    // fragment.
    again.start().resume().visible();
    AppHost.settle();
    assertTrue(again.get().getFragmentManager().findFragmentById(R.id.container) instanceof SessionDesktopFragment);
    assertFalse(drawerOpen(again.get()));
  }

  @Test
  @Config(qualifiers = "sw600dp-w960dp-h600dp-land")
  public void tabletShowsThePanelsTheSessionEnables() {
    // EnabledModules takes the flags in the order chat, audio, video, myVideo, desktopSharing,
    // users. With the third flag false, the communication container must be gone.
    host.modules(new EnabledModules(true, true, false, true, true, true));
    SessionActivity activity = AppHost.joinSession(4711, "Ann");

    // The sw600dp landscape qualifier must give the two-pane layout. The title then carries the
    // session number, and there is no loading view.
    assertTrue(activity.twoPane);
    assertEquals("Brinelix 4711", activity.getTitle().toString());
    assertNull(activity.findViewById(R.id.session_menu_loading));
    assertEquals(View.VISIBLE, activity.findViewById(R.id.session_menu_participant_container).getVisibility());
    assertEquals(View.VISIBLE, activity.findViewById(R.id.session_menu_chat_container).getVisibility());
    assertEquals(View.GONE, activity.findViewById(R.id.session_menu_communication_container).getVisibility());
    // The participants, chat and secondary fragments must each hold a binder once the join has
    // settled.
    for (int id : new int[] {R.id.session_menu_participants, R.id.session_menu_chat, R.id.secondary}) {
      assertNotNull(((SessionFragment) activity.getFragmentManager().findFragmentById(id)).binder);
    }

    // Setting the third flag while still joined must show the communication panel without a
    // rejoin.
    host.modules(new EnabledModules(true, true, true, true, true, true));
    AppHost.settle();
    assertEquals(View.VISIBLE, activity.findViewById(R.id.session_menu_communication_container).getVisibility());

    // Each click toggles the participants panel and swaps the button's left drawable. The drawable
    // is checked by resource id.
    Button show = activity.findViewById(R.id.session_menu_show_participants);
    show.performClick();
    assertEquals(View.GONE, activity.findViewById(R.id.session_menu_participants).getVisibility());
    assertEquals(2131165377, shadowOf(show.getCompoundDrawables()[0]).getCreatedFromResId());
    show.performClick();
    assertEquals(View.VISIBLE, activity.findViewById(R.id.session_menu_participants).getVisibility());
    assertEquals(2131165376, shadowOf(show.getCompoundDrawables()[0]).getCreatedFromResId());
  }

  @Test
  public void leavingAsksStopsVideoClosesAndReturnsToWelcome() {
    SessionActivity activity = AppHost.joinSession(4711, "Ann");
    // Preview and send are turned on first, so the leave path can be seen to turn both off.
    Video video = AppHost.service().video;
    video.setPreviewEnabled(true);
    video.setSendEnabled(true);

    // Back asks to disconnect. The negative button keeps the session, so the host still counts two
    // clients: itself and the joined one.
    activity.onBackPressed();
    click(dialogTitled("Disconnect"), DialogInterface.BUTTON_NEGATIVE);
    assertEquals(2, host.clients().size());

    ListView list = activity.findViewById(R.id.navigation_list);
    // Position 4 is the leave row. It asks the same question, and here the positive button carries
    // out the leave.
    list.performItemClick(list.getChildAt(4), 4, 4L);
    click(dialogTitled("Disconnect"), DialogInterface.BUTTON_POSITIVE);

    // After leaving: both video flags are off, the host is back to one client, there is no local
    // session, the screen is finishing and WelcomeActivity is started next.
    assertFalse(video.isSendEnabled());
    assertFalse(video.isPreviewEnabled());
    assertEquals(1, host.clients().size());
    assertNull(AppHost.service().localSession);
    assertTrue(activity.isFinishing());
    assertTrue(AppHost.next() instanceof WelcomeActivity);
  }

  @Test
  public void sessionClosedFromOutsideShowsTheClosedDialogThenWelcome() {
    SessionActivity activity = AppHost.joinSession(4711, "Ann");

    // Removing client 2, the app's own client, from the host side ends the session for the screen.
    host.leave(2);
    AppHost.settle();

    // The screen finishes and hands over to WelcomeActivity only once the closed dialog is
    // confirmed.
    click(dialogTitled("Session closed"), DialogInterface.BUTTON_POSITIVE);
    assertTrue(activity.isFinishing());
    assertTrue(AppHost.next() instanceof WelcomeActivity);
  }

  @Test
  public void demoSessionShowsTheDemoDialogOnce() {
    // A demo timeout of 30 makes the join show the demo dialog, and its message must contain that
    // number.
    host.demoTimeout(30);
    AppHost.joinSession(4711, "Ann");
    AlertDialog demo = dialogTitled("Demo session");
    assertTrue(shadowOf(demo).getMessage().toString().contains("30"));

    // A second SessionActivity is set up on the same session. Counting every shown dialog by title
    // proves the demo dialog did not appear again.
    Robolectric.buildActivity(SessionActivity.class).setup();
    AppHost.settle();
    int demos = 0;
    for (android.app.Dialog dialog : ShadowDialog.getShownDialogs()) {
      if (dialog instanceof AlertDialog && "Demo session".equals(String.valueOf(shadowOf((AlertDialog) dialog).getTitle()))) {
        demos++;
      }
    }
    assertEquals(1, demos);
  }

  @Test
  public void screenShareRequestIsAcceptedThroughTheInvitation() {
    AppHost.joinSession(4711, "Ann");

    // An access-control request from client 1 while the screen is in front shows the invitation
    // directly.
    host.accessControl(1, 0);
    AppHost.settle();
    click(dialogTitled("Share your screen?"), DialogInterface.BUTTON_POSITIVE);

    // The host records exactly one answer for the accepted request.
    assertEquals(Collections.singletonList("accepted 1 false"), host.accessControlAnswers());
  }

  @Test
  public void screenShareRequestRelaunchesTheScreenWhenNotInFront() {
    SessionActivity activity = AppHost.joinSession(4711, "Ann");
    Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
    // Pausing first takes the screen out of front before the request arrives.
    instrumentation.callActivityOnPause(activity);

    // The request is expected to start SessionActivity again; the started intent is read back
    // below.
    host.accessControl(1, 1);
    AppHost.settle();
    // singleTop: the relaunch reaches the paused screen as a new intent
    Intent relaunch = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    assertEquals(SessionActivity.class.getName(), relaunch.getComponent().getClassName());
    // Robolectric only records the started intent, so the test delivers it as a new intent and
    // resumes before the invitation can appear.
    instrumentation.callActivityOnNewIntent(activity, relaunch);
    instrumentation.callActivityOnResume(activity);
    AppHost.settle();
    // The negative button sends a rejection, which the host records once.
    click(dialogTitled("Share your screen?"), DialogInterface.BUTTON_NEGATIVE);

    assertEquals(Collections.singletonList("rejected 1"), host.accessControlAnswers());
  }

  @Test
  public void closingTheScreenRejectsAnOpenRequest() {
    SessionActivity activity = AppHost.joinSession(4711, "Ann");
    host.accessControl(1, 0);
    AppHost.settle();
    dialogTitled("Share your screen?");

    // Destroying the screen while the invitation is still open must send a rejection for that
    // request.
    InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(activity);

    assertEquals(Collections.singletonList("rejected 1"), host.accessControlAnswers());
  }

  // ---------------------------------------------------------------- rules

  @Test
  public void drawerItemsFollowTheEnabledModules() {
    SessionActivity activity = AppHost.joinSession(4711, "Ann");
    // The same list object is read again after each change, so the adapter must update itemIds in
    // place.
    List<Long> ids = activity.navigationDrawer.adapter.itemIds;
    // With no modules set, all five items are present in display order.
    assertEquals(Arrays.asList(3L, 0L, 1L, 2L, 4L), ids);

    // chat, audio, video, myVideo, desktopSharing, users
    host.modules(new EnabledModules(true, true, false, false, false, false));
    // With only chat and audio on, desktop (3) and participants (0) drop out, while chat (1),
    // communication (2) and leave (4) stay.
    AppHost.settle();
    assertEquals(Arrays.asList(1L, 2L, 4L), ids);
    host.modules(new EnabledModules(false, false, true, true, true, true));
    AppHost.settle();
    // Chat off and the rest on removes only 1.
    assertEquals(Arrays.asList(3L, 0L, 2L, 4L), ids);
    host.modules(new EnabledModules(false, false, true, false, false, false));
    AppHost.settle();
    // With only video on, communication goes as well and leave (4) alone remains, which is one row
    // in the list.
    assertEquals(Arrays.asList(4L), ids);
    assertEquals(1, ((ListView) activity.findViewById(R.id.navigation_list)).getCount());
  }

  @Test
  public void theAccessControlAnswerIsSentOnce() {
    SessionActivity activity = AppHost.joinSession(4711, "Ann");
    host.accessControl(1, 0);
    AppHost.settle();
    // The same request arrives a second time before any answer is given.
    host.accessControl(1, 0);
    AppHost.settle();
    AlertDialog invitation = dialogTitled("Share your screen?");
    // Only one invitation may have been shown for the repeated request.
    assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof AlertDialog
        && "Share your screen?".equals(String.valueOf(shadowOf((AlertDialog) d).getTitle()))).count());

    // A rejection by button, then a direct accept, then destroying the screen must still leave the
    // single rejection: one answer per request.
    click(invitation, DialogInterface.BUTTON_NEGATIVE);
    activity.respondToScreenShareRequest(1, true);
    InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(activity);

    assertEquals(Collections.singletonList("rejected 1"), host.accessControlAnswers());
  }
}
