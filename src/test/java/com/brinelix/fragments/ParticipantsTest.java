/*
 * Checks the participants list in a session hosted by EngineServer, and the ParticipantListAdapter
 * beneath it. openList adds a passive client, joins, and opens the participants from the drawer.
 * The visible row texts are then compared after each host-side change. Tapping a row opens a
 * dialog: its positive button renames and its negative button disconnects, and the host's request
 * log shows what the client sent. The adapter tests feed SessionClient objects built by client
 * directly, to check ordering, change counts and row icons.
 */
package com.brinelix.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.DataSetObserver;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.brinelix.AppHost;
import com.brinelix.activities.SessionActivity;
import com.brinelix.fcc.SessionClient;
import com.brinelix.standin.EngineServer;
import com.openscape.oswebcollab.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import app.session.list.ParticipantListAdapter;

/** The participants list in a joined session, and the rules it rests on. */
@RunWith(RobolectricTestRunner.class)
public class ParticipantsTest {
  private EngineServer.HostedSession host;
  /**
   * Set by openList; the rename test reads its current fragment.
   */
  private SessionActivity activity;

  @Before
  public void setUp() {
    AppHost.reset();
    host = EngineServer.host(4711, "Host");
  }

  /** Joins as Ann (after Pat, passive) and opens the participants from the drawer. */
  private ListView openList() {
    // Joining the passive client first gives it id 2, so the own client gets 3 and, being active,
    // sorts above it.
    host.join("Pat", SessionClient.PERMISSION_PASSIVE);
    activity = AppHost.joinSession(4711, "Ann");
    ListView drawer = activity.findViewById(R.id.navigation_list);
    // Drawer position 1 is the participants row.
    drawer.performItemClick(drawer.getChildAt(1), 1, 0L);
    AppHost.settle();
    return activity.findViewById(R.id.participants_list);
  }

  private static List<String> names(ListView list) {
    List<String> names = new ArrayList<>();
    for (int i = 0; i < list.getChildCount(); i++) {
      // Each row's comment view holds the participant's name.
      names.add(((TextView) list.getChildAt(i).findViewById(R.id.comment)).getText().toString());
    }
    return names;
  }

  private static AlertDialog tap(ListView list, int position) {
    list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
    // This is whatever dialog Robolectric recorded last, so it is only the tapped row's dialog
    // right after the tap.
    return ShadowAlertDialog.getLatestAlertDialog();
  }

  private static SessionClient client(int id, int permission, boolean controlling, boolean sharing) {
    // Only the id, permission, controlling flag and eighth argument vary between calls. The name
    // is "c" plus the id, and the other arguments are fixed.
    return new SessionClient(id, "c" + id, permission, controlling, false, false, false, sharing,
        true, true, 0);
  }

  @Test
  public void listFollowsTheServerAndTapsRenameOrDisconnect() {
    ListView list = openList();
    // ids: Host 1 (moderator), Pat 2 (passive), Ann 3 (active)
    assertEquals(Arrays.asList("Host", "Ann", "Pat"), names(list));

    // An active newcomer sorts after the existing active client and before the passive one.
    int bob = host.join("Bob", SessionClient.PERMISSION_ACTIVE);
    AppHost.settle();
    assertEquals(Arrays.asList("Host", "Ann", "Bob", "Pat"), names(list));
    host.rename(bob, "Robert");
    AppHost.settle();
    assertEquals(Arrays.asList("Host", "Ann", "Robert", "Pat"), names(list));
    host.leave(bob);
    AppHost.settle();
    assertEquals(Arrays.asList("Host", "Ann", "Pat"), names(list));

    // Position 2 is the passive client. Its dialog is titled with the name and its view is an
    // EditText for the new name.
    AlertDialog dialog = tap(list, 2);
    assertEquals("Pat", shadowOf(dialog).getTitle().toString());
    ((EditText) shadowOf(dialog).getView()).setText("Patricia");
    dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    AppHost.settle();
    // The new name shows once the host has applied the setName request.
    assertEquals(Arrays.asList("Host", "Ann", "Patricia"), names(list));

    // The negative button disconnects. The host log must hold exactly these two requests, both for
    // client 2.
    tap(list, 2).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
    AppHost.settle();
    assertEquals(Arrays.asList("setName 2 Patricia", "disconnectClient 2"), host.requests());
    assertEquals(Arrays.asList("Host", "Ann"), names(list));
  }

  @Test
  public void renameSendsNothingForEmptyOrUnchangedNames() {
    ListView list = openList();
    SessionParticipantFragment fragment = (SessionParticipantFragment) activity.currentFragment;

    // An empty name closes the dialog, clears activeDialog and sends nothing.
    AlertDialog dialog = tap(list, 2);
    ((EditText) shadowOf(dialog).getView()).setText("");
    dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    AppHost.settle();
    assertNull(fragment.activeDialog);
    // Confirming the unchanged name also sends nothing, so the host log stays empty.
    tap(list, 2).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    AppHost.settle();
    assertEquals(Collections.emptyList(), host.requests());

    // Cancelling the dialog must clear activeDialog as well.
    tap(list, 2).cancel();
    AppHost.settle();
    assertNull(fragment.activeDialog);
  }

  @Test
  public void adapterGroupsModeratorActivePassiveInIdOrder() {
    ParticipantListAdapter adapter = new ParticipantListAdapter(RuntimeEnvironment.getApplication());
    int[] changes = new int[1];
    adapter.registerDataSetObserver(new DataSetObserver() {
      @Override
      public void onChanged() {
        changes[0]++;
      }
    });
    // The clients are added in mixed order with id 5 twice. The duplicate does not add a row,
    // giving five rows, but each add still notifies, giving six changes.
    adapter.addParticipant(client(9, SessionClient.PERMISSION_PASSIVE, false, false));
    adapter.addParticipant(client(5, SessionClient.PERMISSION_ACTIVE, false, false));
    adapter.addParticipant(client(7, SessionClient.PERMISSION_MODERATOR, false, false));
    adapter.addParticipant(client(2, SessionClient.PERMISSION_ACTIVE, false, false));
    adapter.addParticipant(client(4, SessionClient.PERMISSION_PASSIVE, false, false));
    adapter.addParticipant(client(5, SessionClient.PERMISSION_ACTIVE, false, false));

    assertEquals(5, adapter.getCount());
    long[] ids = new long[5];
    for (int i = 0; i < 5; i++) {
      ids[i] = adapter.getItemId(i);
    }
    // The moderator comes first, then active clients by id (2, 5), then passive clients by id (4,
    // 9).
    assertTrue(Arrays.equals(new long[] {7, 2, 5, 4, 9}, ids));
    // A position past the end gives null instead of throwing.
    assertNull(adapter.getItem(5));
    assertEquals(6, changes[0]);

    // Removing an absent id returns false and notifies nobody. Removing 2 returns true, notifies
    // once and moves 5 up to position 1.
    assertFalse(adapter.removeParticipant(3));
    assertEquals(6, changes[0]);
    assertTrue(adapter.removeParticipant(2));
    assertEquals(7, changes[0]);
    assertEquals(5L, adapter.getItemId(1));
  }

  @Test
  public void adapterRowsShowRoleControlAndSharingIcons() {
    ParticipantListAdapter adapter = new ParticipantListAdapter(RuntimeEnvironment.getApplication());
    adapter.addParticipant(client(8, SessionClient.PERMISSION_MODERATOR, true, false));
    adapter.addParticipant(client(3, SessionClient.PERMISSION_ACTIVE, false, true));
    adapter.addParticipant(client(10, SessionClient.PERMISSION_PASSIVE, false, false));
    FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());

    // For each row: the role drawable by permission, then the controlling and sharing drawables
    // following the client's two flags.
    int[][] expected = {
        {R.drawable.participant_role_master_1, R.drawable.participant_controlling_on, R.drawable.participant_sharing_off},
        {R.drawable.participant_role_active_3, R.drawable.participant_controlling_off, R.drawable.participant_sharing_on},
        {R.drawable.participant_role_passive_3, R.drawable.participant_controlling_off, R.drawable.participant_sharing_off}};
    int[] views = {R.id.image_role, R.id.image_controlling, R.id.image_sharing};
    for (int row = 0; row < 3; row++) {
      // Rows are built without a recycled view, and every icon must be visible with the expected
      // background resource.
      View view = adapter.getView(row, null, parent);
      for (int i = 0; i < 3; i++) {
        View icon = view.findViewById(views[i]);
        assertEquals(View.VISIBLE, icon.getVisibility());
        assertEquals(expected[row][i], shadowOf(icon.getBackground()).getCreatedFromResId());
      }
    }
  }
}
