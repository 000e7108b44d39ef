package app.remote.session;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.RecyclerView;

import app.dialog.ExplorerListener;
import app.dialog.ServiceAdapter;
import app.dialog.SessionAdapter;
import app.ui.binding.SessionInfoBinding;
import com.brinelix.activities.SessionInfoActivity;
import com.brinelix.manager.model.RemoteFolder;
import com.brinelix.manager.model.RemoteService;

import java.util.ArrayList;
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
    ServiceAdapter adapter = new ServiceAdapter(context, new ExplorerListener() {
      @Override
      public void onFolderClick(RemoteFolder folder) {
      }

      @Override
      public void onServiceClick(RemoteService service, View view) {
      }
    });
    ServiceAdapter.ServiceViewHolder row =
        (ServiceAdapter.ServiceViewHolder) adapter.onCreateViewHolder(new FrameLayout(context), 0);
    String data = "CPU-Usage=12%\nflag\nk=1\nk=2\nurl=a=b\nspaced = x";
    assertEquals("12%", row.findParamValue(data, "CPU-Usage"));
    assertEquals("", row.findParamValue(data, "flag"));
    assertEquals("", row.findParamValue(data, "missing"));
    // the last of a repeated key; only the text up to a second "="; keys are not trimmed
    assertEquals("2", row.findParamValue(data, "k"));
    assertEquals("a", row.findParamValue(data, "url"));
    assertEquals(" x", row.findParamValue(data, "spaced "));
    assertEquals("", row.findParamValue(data, "spaced"));
  }

  @Test
  public void sessionsAreParsedFromTheStateData() {
    String data = "SessionID1=2\nSessionID2=10\nRDP-enabled=1\n"
        + "Session[10].Username=bob\nSession[10].Userdomain=CORP\n"
        + "Session[10].UserDisplayName=Bob B\nSession[10].Type=Console\n"
        + "Session[10].State=Disconnected\n"
        + "Session[2].Username=ann\nSession[2].ClientName=PC-7\nSession[2].State= Idle \n"
        + "Session[2].Type=RDP";
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), SessionInfoActivity.class)
        .putExtra("remote_service_guid", "Desk 1").putExtra("remote_service_name", data);
    SessionInfoActivity activity =
        Robolectric.buildActivity(SessionInfoActivity.class, intent).setup().visible().get();

    RecyclerView list = findList(activity.getWindow().getDecorView());
    List<RemoteSessionInfo> sessions = ((SessionAdapter) list.getAdapter()).sessions;
    // the ids sort as text; a display name and a domain make "Name (DOMAIN\\user)"
    assertEquals(List.of("10", "2"), ids(sessions));
    assertEquals(List.of("Bob B (CORP\\bob)", "ann"), List.of(sessions.get(0).user, sessions.get(1).user));
    assertEquals(List.of("", "PC-7"), List.of(sessions.get(0).clientName, sessions.get(1).clientName));
    assertEquals(List.of("Console", "RDP"), List.of(sessions.get(0).type, sessions.get(1).type));
    // the state is shown as its text
    List<String> states = new ArrayList<>();
    for (int i = 0; i < list.getChildCount(); i++) {
      SessionInfoBinding row = DataBindingUtil.getBinding(list.getChildAt(i));
      states.add(row.statusView.getText().toString());
    }
    assertEquals(List.of("Disconnected", "Idle"), states);
  }

  private static List<String> ids(List<RemoteSessionInfo> sessions) {
    List<String> ids = new ArrayList<>();
    sessions.forEach(session -> ids.add(session.sessionId));
    return ids;
  }

  private static RecyclerView findList(View view) {
    if (view instanceof RecyclerView) {
      return (RecyclerView) view;
    }
    if (view instanceof ViewGroup) {
      ViewGroup group = (ViewGroup) view;
      for (int i = 0; i < group.getChildCount(); i++) {
        RecyclerView found = findList(group.getChildAt(i));
        if (found != null) {
          return found;
        }
      }
    }
    return null;
  }
}
