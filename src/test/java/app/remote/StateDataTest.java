/*
 * Checks how a service's state data, newline-separated key=value lines, becomes what the remote
 * manager shows. The first test calls ServiceAdapter's row holder directly to pin down
 * findParamValue's parsing rules. The second starts SessionInfoActivity with the state data as an
 * intent extra, reads back every visible text in layout order, and then binds a single
 * SessionAdapter row by hand.
 */
package app.remote;

import static app.remote.RemoteManagerJobsTest.texts;
import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;
import android.widget.FrameLayout;

import app.dialog.ServiceAdapter;
import app.dialog.SessionAdapter;
import app.remote.session.RemoteSessionInfo;
import com.brinelix.activities.RemoteManagerActivity;
import com.brinelix.activities.SessionInfoActivity;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A service's state data: the values its row shows (findParamValue) and its sessions. */
@RunWith(RobolectricTestRunner.class)
public class StateDataTest {

  @Test
  public void findParamValueReadsKeyValueLines() {
    Context context = RuntimeEnvironment.getApplication();
    // The activity is only built, never set up, so the adapter gets an activity instance without
    // any lifecycle calls having run.
    ServiceAdapter adapter = new ServiceAdapter(context,
        Robolectric.buildActivity(RemoteManagerActivity.class).get());
    ServiceAdapter.ServiceViewHolder row =
        (ServiceAdapter.ServiceViewHolder) adapter.onCreateViewHolder(new FrameLayout(context), 0);
    // Each line covers one case: a plain pair, a line without "=", a repeated key, a value that
    // holds a second "=", and a key with a trailing space.
    String data = "CPU-Usage=12%\nflag\nk=1\nk=2\nurl=a=b\nspaced = x";
    assertEquals("12%", row.findParamValue(data, "CPU-Usage"));
    assertEquals("", row.findParamValue(data, "flag"));
    assertEquals("", row.findParamValue(data, "missing"));
    // the last of a repeated key; only the text up to a second "="; keys are not trimmed
    assertEquals("2", row.findParamValue(data, "k"));
    assertEquals("a", row.findParamValue(data, "url"));
    assertEquals(" x", row.findParamValue(data, "spaced "));
    assertEquals("", row.findParamValue(data, "spaced"));
    // a row bound with its presenter before its service
    row.binding.setPresenter(row);
    // There is no assertion here; the test only requires that binding with a presenter and no
    // service does not throw.
    row.binding.executePendingBindings();
  }

  @Test
  public void sessionsAreParsedFromTheStateData() {
    String data = "SessionID1=2\nSessionID2=10\nRDP-enabled=1\nSession[10].Username=bob\n"
        + "Session[10].Userdomain=CORP\nSession[10].UserDisplayName=Bob B\n"
        + "Session[10].Type=Console\nSession[10].State=Disconnected\nSession[2].Username=ann\n"
        + "Session[2].ClientName=PC-7\nSession[2].State= Idle \nSession[2].Type=RDP";
    // The state data travels in the "remote_service_name" extra, and the "remote_service_guid"
    // value "Desk 1" shows up in the title "Sessions on Desk 1".
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), SessionInfoActivity.class)
        .putExtra("remote_service_guid", "Desk 1").putExtra("remote_service_name", data);
    // The expected texts show how each session is formatted. Ids sort as text, so "10" comes
    // before "2". A display name together with a domain gives "Bob B (CORP\bob)", while ann has
    // only a username. The padded " Idle " appears trimmed, and a value that is absent shows as
    // "".
    SessionInfoActivity activity =
        Robolectric.buildActivity(SessionInfoActivity.class, intent).setup().visible().get();
    // per session (ids sorted as text): id, user, client, remote host, state text, type
    assertEquals(List.of("10", "Bob B (CORP\\bob)", "", "", "Disconnected", "Console",
        "2", "ann", "PC-7", "", "Idle", "RDP", "Sessions on Desk 1"),
        texts(activity.getWindow().getDecorView()));

    // a row of a session given its values, one of them (the status) missing
    SessionAdapter.SessionViewHolder row = (SessionAdapter.SessionViewHolder)
        new SessionAdapter(activity).onCreateViewHolder(new FrameLayout(activity), 0);
    RemoteSessionInfo session = new RemoteSessionInfo("3", "ann", "PC-7", "", "Idle", "RDP", 0);
    // With the status cleared, the fifth column is empty even though the constructor was given
    // "Idle".
    session.status = null;
    row.binding.setSession(session);
    row.binding.setStatePresenter(row);
    row.binding.executePendingBindings();
    assertEquals(List.of("3", "ann", "PC-7", "", "", "RDP"), texts(row.binding.getRoot()));
  }
}
