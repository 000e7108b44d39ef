package app.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.binding.ServiceDetailBinding;
import app.ui.binding.SessionInfoBinding;
import com.brinelix.AppHost;
import com.brinelix.LoginResult;
import com.brinelix.SessionService;
import com.brinelix.activities.RemoteManagerActivity;
import com.brinelix.activities.SessionInfoActivity;
import com.brinelix.activities.WelcomeActivity;
import com.brinelix.manager.model.RemoteFolder;
import com.brinelix.manager.model.RemoteService;
import com.brinelix.standin.EngineServer;
import com.openscape.oswebcollab.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The remote manager's jobs (browse, filter, service actions), begun behind the remote-manager
 * login, which the stand-in licence server refuses, with folders and services on the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class RemoteManagerJobsTest {

  @Before
  public void setUp() {
    AppHost.reset();
  }

  static RemoteService service(String guid, String name, String folder, boolean online) {
    RemoteService service = new RemoteService();
    service.setGuidService(guid);
    service.setName(name);
    service.setGuidParentFolder(folder);
    service.setOnline(online);
    service.setOnlineOnServer("srv-2");
    return service;
  }

  /** An "Office" folder under the root holding the given services; the manager opened on it. */
  static RemoteManagerActivity openOffice(RemoteService... services) {
    RemoteFolder office = new RemoteFolder();
    office.setGuidFolder("{office}");
    office.setName("Office");
    office.setGuidParentFolder(EngineServer.ROOT);
    EngineServer.putFolder(office);
    for (RemoteService service : services) {
      EngineServer.putService(service);
    }
    // the welcome screen's remote-manager login; the licence server refuses it
    SessionService sessionService = AppHost.service();
    Application app = RuntimeEnvironment.getApplication();
    app.startService(new Intent(app, SessionService.class).putExtra("name", "Ann")
        .putExtra("forRemoteManager", true));
    AppHost.settle();
    // behind the check: the engine's success callback after a valid licence
    sessionService.onRemoteSessionUserLoginSuccess(
        new LoginResult("Ann", "RemoteManager", "{ann}", false));
    RemoteManagerActivity activity = AppHost.start(RemoteManagerActivity.class, new Intent());
    click(activity.binding.rvFolders, "All computers");
    click(activity.binding.rvFolders, "Office");
    return activity;
  }

  /** Taps the row of a list that shows this text. */
  static void click(RecyclerView list, String text) {
    for (int i = 0; i < list.getChildCount(); i++) {
      if (texts(list.getChildAt(i)).contains(text)) {
        list.getChildAt(i).performClick();
        AppHost.settle();
        return;
      }
    }
    throw new AssertionError(text + " not in " + texts(list));
  }

  static List<String> texts(View view) {
    List<String> texts = new ArrayList<>();
    if (view instanceof TextView) {
      texts.add(((TextView) view).getText().toString());
    } else if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
      }
    }
    return texts;
  }

  static List<String> names(RemoteManagerActivity activity) {
    List<String> names = new ArrayList<>();
    RecyclerView list = activity.binding.rvServices;
    for (int i = 0; i < list.getChildCount(); i++) {
      ServiceDetailBinding row = DataBindingUtil.getBinding(list.getChildAt(i));
      names.add(row.nameView.getText().toString());
    }
    return names;
  }

  static String status(RemoteManagerActivity activity) {
    return String.valueOf(activity.getSupportActionBar().getSubtitle());
  }

  /** Opens the service's ConnectDialog and returns its options. */
  static ListView options(RemoteManagerActivity activity, String name) {
    click(activity.binding.rvServices, name);
    return ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).findViewById(R.id.lv_options);
  }

  static void choose(ListView options, String option) {
    for (int i = 0; i < options.getCount(); i++) {
      if (option.equals(options.getItemAtPosition(i))) {
        options.performItemClick(options.getAdapter().getView(i, null, options), i, i);
        AppHost.settle();
        return;
      }
    }
    throw new AssertionError(option);
  }

  @Test
  public void browse() {
    RemoteService desk = service("{pc1}", "Desk 1", "{office}", true);
    desk.setComment("by the window");
    desk.setInfo1("Berlin");
    desk.setClientVersion("5.1");
    desk.setStateData("CPU-Usage=12%\nMEM-status-total=8 GB\nOS-version=Win 11\nRDP-enabled=1");
    RemoteManagerActivity activity =
        openOffice(desk, service("{pc2}", "Desk 2", "{office}", false));

    assertEquals("List retrieved", activity.getTitle().toString());
    assertEquals(View.VISIBLE, activity.binding.rlBackNavigate.getVisibility());
    assertEquals("Office", activity.binding.tvCurrentFolder.getText().toString());
    assertEquals(List.of("Desk 1", "Desk 2"), names(activity));
    ServiceDetailBinding row = DataBindingUtil.getBinding(activity.binding.rvServices.getChildAt(0));
    assertEquals("Online (srv-2)", row.stateView.getText().toString());
    assertEquals(R.drawable.ic_online,
        shadowOf(row.iconView.getDrawable()).getCreatedFromResId());
    assertEquals(List.of("by the window", "Berlin", "5.1", "12%", "8 GB", "Win 11", "Yes"),
        List.of(row.commentView.getText().toString(), row.info1View.getText().toString(),
            row.versionView.getText().toString(), row.cpuUsageView.getText().toString(),
            row.memUsageView.getText().toString(), row.osVersionView.getText().toString(),
            row.rdbEnabledView.getText().toString()));
    assertEquals("Office: 2 computers, 1 online, 1 offline", status(activity));
    // portrait: the lists one above the other
    assertEquals(LinearLayout.VERTICAL, activity.binding.llRemoteManager.getOrientation());
    assertEquals(View.GONE, activity.binding.separator.getVisibility());

    // the table header follows the services horizontally
    activity.binding.svServices.scrollTo(150, 0);
    assertEquals(150, activity.binding.hsvTableHeader.getScrollX());

    // Back goes up: to the root's folders, then to the top (the virtual folders)
    activity.onBackPressed();
    AppHost.settle();
    assertEquals("All computers", activity.binding.tvCurrentFolder.getText().toString());
    assertEquals(List.of("Office"), texts(activity.binding.rvFolders));
    activity.onBackPressed();
    AppHost.settle();
    assertEquals(View.GONE, activity.binding.rlBackNavigate.getVisibility());
    assertEquals(List.of("All computers", "Search results", "Last used", "Favorites"),
        texts(activity.binding.rvFolders));

    // at the top, Back asks to quit; yes closes the remote session and returns to the welcome
    activity.onBackPressed();
    AlertDialog quit = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    quit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    AppHost.settle();
    assertNull(AppHost.service().remoteSession);
    assertEquals(WelcomeActivity.class.getName(),
        shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    assertTrue(activity.isFinishing());
  }

  @Test
  @Config(qualifiers = "land")
  public void filter() {
    RemoteService build = service("{pc1}", "Build-Server", "{office}", true);
    build.setComment("rack 4");
    RemoteService print = service("{pc3}", "Print", "{office}", false);
    print.setInfo3("Floor 2");
    RemoteManagerActivity activity =
        openOffice(build, service("{pc2}", "Mail", "{office}", false), print);
    // landscape: the lists side by side
    assertEquals(LinearLayout.HORIZONTAL, activity.binding.llRemoteManager.getOrientation());
    assertEquals(View.VISIBLE, activity.binding.separator.getVisibility());

    SearchView search = (SearchView) find(activity.getWindow().getDecorView(), SearchView.class);
    search.setQuery("RACK", false);
    AppHost.settle();
    assertEquals(List.of("Build-Server"), names(activity));
    search.setQuery("floor", false);
    AppHost.settle();
    assertEquals(List.of("Print"), names(activity));
    assertEquals("Office: 1 computers, 0 online, 1 offline", status(activity));
    search.setQuery("", false);
    AppHost.settle();

    // the status icon in the search field opens the chips
    activity.ivStatusFilterIcon.performClick();
    assertTrue(activity.getFilterPopup().isShowing());
    activity.getFilterPopup().getContentView().findViewById(R.id.chip_offline).performClick();
    AppHost.settle();
    assertFalse(activity.getFilterPopup().isShowing());
    assertEquals(List.of("Mail", "Print"), names(activity));
    assertEquals(R.drawable.ic_offline,
        shadowOf(activity.ivStatusFilterIcon.getBackground()).getCreatedFromResId());
    activity.ivStatusFilterIcon.performClick();
    activity.getFilterPopup().getContentView().findViewById(R.id.chip_online).performClick();
    AppHost.settle();
    assertEquals(List.of("Build-Server"), names(activity));
    assertEquals(R.drawable.ic_online,
        shadowOf(activity.ivStatusFilterIcon.getBackground()).getCreatedFromResId());
  }

  static View find(View view, Class<?> type) {
    if (type.isInstance(view)) {
      return view;
    }
    if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        View found = find(((ViewGroup) view).getChildAt(i), type);
        if (found != null) {
          return found;
        }
      }
    }
    return null;
  }

  @Test
  public void serviceActions() {
    RemoteService desk = service("{pc1}", "Desk 1", "{office}", true);
    desk.setStateData("SessionID=2\nSession[2].Username=ann\nSession[2].Userdomain=CORP\n"
        + "Session[2].ClientName=LAPTOP\nSession[2].Type=RDP\nSession[2].State=Active");
    RemoteManagerActivity activity =
        openOffice(desk, service("{pc2}", "Desk 2", "{office}", false));

    // an offline service cannot be connected
    ListView options = options(activity, "Desk 2");
    assertEquals(List.of("Session info", "Add to favorites", "Cancel"), items(options));
    choose(options, "Cancel");

    options = options(activity, "Desk 1");
    assertEquals(List.of("Connect", "Session info", "Add to favorites", "Cancel"), items(options));
    choose(options, "Add to favorites");
    assertTrue(texts(activity.getWindow().getDecorView())
        .contains("Desk 1 was added to the favorites"));
    assertTrue(EngineServer.service("{pc1}").isFavorite());
    assertEquals(List.of("Connect", "Session info", "Remove from favorites", "Cancel"),
        items(options(activity, "Desk 1")));

    choose((ListView) ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog())
        .findViewById(R.id.lv_options), "Session info");
    SessionInfoActivity info = (SessionInfoActivity) AppHost.next();
    assertEquals("Sessions on Desk 1", info.getSupportActionBar().getTitle().toString());
    RecyclerView sessions = (RecyclerView) find(info.getWindow().getDecorView(), RecyclerView.class);
    assertEquals(1, sessions.getAdapter().getItemCount());
    SessionInfoBinding session = DataBindingUtil.getBinding(sessions.getChildAt(0));
    assertEquals(List.of("2", "CORP\\ann", "LAPTOP", "RDP", "Active"),
        List.of(session.sessionIdView.getText().toString(), session.userView.getText().toString(),
            session.appUserView.getText().toString(), session.typeView.getText().toString(),
            session.statusView.getText().toString()));

    // refresh reloads the view from the server
    EngineServer.service("{pc2}").setName("Desk 2b");
    activity.onOptionsItemSelected(new RoboMenuItem(R.id.refresh));
    AppHost.settle();
    assertEquals(List.of("Desk 1", "Desk 2b"), names(activity));
  }

  static List<String> items(ListView options) {
    List<String> items = new ArrayList<>();
    for (int i = 0; i < options.getCount(); i++) {
      items.add((String) options.getItemAtPosition(i));
    }
    return items;
  }
}
