/*
 * Runs the remote manager's user jobs through RemoteManagerActivity. openOffice puts an Office
 * folder and its services on EngineServer and starts SessionService for the remote manager. It
 * then delivers the login-success callback directly, so the activity opens past the licence check.
 * The static helpers read the screen by walking the view tree and act through clicks, each
 * followed by AppHost.settle(); RemoteSessionJobTest reuses them. The tests cover browsing and
 * Back navigation, text and status filtering, and the per-service options, refresh and unbinding.
 */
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.brinelix.AppHost;
import com.brinelix.LoginResult;
import com.brinelix.SessionService;
import com.brinelix.activities.RemoteManagerActivity;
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
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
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
    // openOffice and the tests add folders and services through static calls, so the host is reset
    // before every test.
    AppHost.reset();
  }

  static RemoteService service(String guid, String name, boolean online) {
    // Every service built here lies in {office} and is online on server "srv-2". When online is
    // true, its row shows "Online (srv-2)".
    RemoteService service = new RemoteService();
    service.setGuidService(guid);
    service.setName(name);
    service.setGuidParentFolder("{office}");
    service.setOnline(online);
    service.setOnlineOnServer("srv-2");
    return service;
  }

  /** An "Office" folder under the root holding the services; the manager opened on it. */
  static RemoteManagerActivity openOffice(RemoteService... services) {
    RemoteFolder office = new RemoteFolder();
    office.setGuidFolder("{office}");
    office.setName("Office");
    // With ROOT as its parent, the folder is listed under "All computers".
    office.setGuidParentFolder(EngineServer.ROOT);
    EngineServer.putFolder(office);
    for (RemoteService service : services) {
      EngineServer.putService(service);
    }
    // the welcome screen's remote-manager login, which the licence server refuses
    SessionService sessionService = AppHost.service();
    // The service instance is fetched before the login starts, and the success callback is then
    // called on that same instance.
    Application app = RuntimeEnvironment.getApplication();
    app.startService(new Intent(app, SessionService.class).putExtra("name", "Ann")
        .putExtra("forRemoteManager", true));
    AppHost.settle();
    // behind the check: the engine's callback after a valid licence
    sessionService.onRemoteSessionUserLoginSuccess(
        new LoginResult("Ann", "RemoteManager", "{ann}", false));
    // The activity opens after the callback, so it binds to a service already logged in for the
    // remote manager.
    RemoteManagerActivity activity = AppHost.start(RemoteManagerActivity.class, new Intent());
    // Clicking "All computers" and then "Office" selects the folder, so the returned activity
    // already lists Office's services.
    click(activity.binding.rvFolders, "All computers");
    click(activity.binding.rvFolders, "Office");
    return activity;
  }

  /** Taps the row of a list that shows this text. */
  static void click(RecyclerView list, String text) {
    // Only rows present as children of the RecyclerView are searched. The first row whose texts
    // contain the text is clicked; a miss fails with every text shown in the list.
    for (int i = 0; i < list.getChildCount(); i++) {
      if (texts(list.getChildAt(i)).contains(text)) {
        list.getChildAt(i).performClick();
        AppHost.settle();
        return;
      }
    }
    throw new AssertionError(text + " not in " + texts(list));
  }

  /** The texts shown in a view and its children, or the first view of a type (as one element). */
  static List<Object> find(View view, Class<?> type) {
    List<Object> found = new ArrayList<>();
    // For String, isInstance is never true for a View, so the TextView branch collects texts. For
    // a View type, a matching view is returned without searching its children. The search is
    // depth-first in child order, so element 0 is the first match.
    if (type.isInstance(view)) {
      found.add(view);
    } else if (view instanceof TextView && type == String.class) {
      found.add(((TextView) view).getText().toString());
    } else if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        found.addAll(find(((ViewGroup) view).getChildAt(i), type));
      }
    }
    return found;
  }

  public static List<Object> texts(View view) {
    return find(view, String.class);
  }

  /** The names in the list of services (each row's second text). */
  static List<Object> names(RemoteManagerActivity activity) {
    List<Object> names = new ArrayList<>();
    RecyclerView list = activity.binding.rvServices;
    for (int i = 0; i < list.getChildCount(); i++) {
      // Takes the first text of each row, which in these tests is the service name.
      names.add(texts(list.getChildAt(i)).get(0));
    }
    return names;
  }

  static String status(RemoteManagerActivity activity) {
    // String.valueOf turns a missing subtitle into the text "null" instead of throwing.
    return String.valueOf(activity.getSupportActionBar().getSubtitle());
  }

  /** Opens the service's ConnectDialog and returns its options. */
  static ListView options(RemoteManagerActivity activity, String name) {
    click(activity.binding.rvServices, name);
    // The options are looked up in the most recent AlertDialog, so the row click must have opened
    // that dialog.
    return ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.lv_options);
  }

  static void choose(ListView options, String option) {
    int i = items(options).indexOf(option);
    // Clicks the option through the adapter's view at its index, as a tap on that row would, and
    // then settles.
    options.performItemClick(options.getAdapter().getView(i, null, options), i, i);
    AppHost.settle();
  }

  static List<Object> items(ListView options) {
    List<Object> items = new ArrayList<>();
    for (int i = 0; i < options.getCount(); i++) {
      items.add(options.getItemAtPosition(i));
    }
    return items;
  }

  @Test
  public void browse() {
    RemoteService desk = service("{pc1}", "Desk 1", true);
    desk.setComment("window");
    desk.setInfo1("Berlin");
    // Each line of the state data is key=value. CPU-Usage, MEM-status-total and OS-version fill
    // their columns, and RDP-enabled=1 is shown as "Yes".
    desk.setStateData("CPU-Usage=12%\nMEM-status-total=8 GB\nOS-version=Win 11\nRDP-enabled=1");
    RemoteManagerActivity activity = openOffice(desk, service("{pc2}", "Desk 2", false));

    assertEquals("List retrieved", activity.getTitle().toString());
    assertEquals(View.VISIBLE, activity.binding.rlBackNavigate.getVisibility());
    assertEquals("Office", activity.binding.tvCurrentFolder.getText().toString());
    assertEquals(List.of("Desk 1", "Desk 2"), names(activity));
    View row = activity.binding.rvServices.getChildAt(0);
    // name, comment, state, last login, version, protocol, CPU, disk, memory, physical, RDP, OS, infos
    assertEquals(List.of("Desk 1", "window", "Online (srv-2)", "", "", "", "12%", "", "8 GB", "",
        "Yes", "Win 11", "Berlin"), texts(row).subList(0, 13));
    // The row's first child is the status image, which shows ic_online for an online service.
    assertEquals(R.drawable.ic_online, shadowOf(
        ((ImageView) ((ViewGroup) row).getChildAt(0)).getDrawable()).getCreatedFromResId());
    assertEquals("Office: 2 computers, 1 online, 1 offline", status(activity));
    // portrait: the lists one above the other
    assertEquals(LinearLayout.VERTICAL, activity.binding.llRemoteManager.getOrientation());
    assertEquals(View.GONE, activity.binding.separator.getVisibility());
    // the table header follows the services horizontally
    activity.binding.svServices.scrollTo(150, 0);
    // Scrolling the services by 150 pixels moves the header by the same 150 pixels.
    assertEquals(150, activity.binding.hsvTableHeader.getScrollX());

    // Back goes up: to the root's folders, then to the top (the virtual folders)
    activity.onBackPressed();
    // Each Back step settles before the folder list is read.
    AppHost.settle();
    assertEquals(List.of("Office"), texts(activity.binding.rvFolders));
    activity.onBackPressed();
    AppHost.settle();
    assertEquals(View.GONE, activity.binding.rlBackNavigate.getVisibility());
    assertEquals(List.of("All computers", "Search results", "Last used", "Favorites"),
        texts(activity.binding.rvFolders));

    // at the top, Back asks to quit; yes closes the remote session and returns to the welcome
    activity.onBackPressed();
    ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog())
        .getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    // Confirming quit drops the remote session, starts WelcomeActivity and finishes the manager.
    AppHost.settle();
    assertNull(AppHost.service().remoteSession);
    assertEquals(WelcomeActivity.class.getName(),
        shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    assertTrue(activity.isFinishing());
  }

  @Test
  @Config(qualifiers = "land")
  public void filter() {
    // The "land" qualifier gives this test a landscape configuration, so the same layout lays the
    // lists out side by side.
    RemoteService build = service("{pc1}", "Build", true);
    build.setComment("rack 4");
    RemoteService print = service("{pc3}", "Print", false);
    print.setInfo3("Floor 2");
    RemoteManagerActivity activity = openOffice(build, service("{pc2}", "Mail", false), print);
    // landscape: the lists side by side
    assertEquals(LinearLayout.HORIZONTAL, activity.binding.llRemoteManager.getOrientation());
    assertEquals(View.VISIBLE, activity.binding.separator.getVisibility());

    SearchView search =
        (SearchView) find(activity.getWindow().getDecorView(), SearchView.class).get(0);
    // "RACK" matches Build's comment "rack 4", ignoring case; "floor" matches Print's info3 "Floor
    // 2".
    search.setQuery("RACK", false);
    AppHost.settle();
    assertEquals(List.of("Build"), names(activity));
    search.setQuery("floor", false);
    AppHost.settle();
    assertEquals(List.of("Print"), names(activity));
    // The status counts only the services that remain after filtering: Print, which is offline.
    assertEquals("Office: 1 computers, 0 online, 1 offline", status(activity));
    // The query is cleared, so the chip result below is not intersected with a text search.
    search.setQuery("", false);
    AppHost.settle();

    // the status icon in the search field opens the chips
    activity.ivStatusFilterIcon.performClick();
    // A click on the status icon shows the popup, and choosing a chip closes it again.
    assertTrue(activity.getFilterPopup().isShowing());
    activity.getFilterPopup().getContentView().findViewById(R.id.chip_offline).performClick();
    AppHost.settle();
    assertFalse(activity.getFilterPopup().isShowing());
    // OFFLINE shows Mail and Print, and the icon changes to ic_offline. Choosing ONLINE afterwards
    // shows Build alone, so a chip replaces the previous status instead of combining with it.
    assertEquals(List.of("Mail", "Print"), names(activity));
    assertEquals(R.drawable.ic_offline,
        shadowOf(activity.ivStatusFilterIcon.getBackground()).getCreatedFromResId());
    activity.ivStatusFilterIcon.performClick();
    activity.getFilterPopup().getContentView().findViewById(R.id.chip_online).performClick();
    AppHost.settle();
    assertEquals(List.of("Build"), names(activity));
  }

  @Test
  public void serviceActions() {
    RemoteService desk = service("{pc1}", "Desk 1", true);
    // The fields of session 2 are read from the Session[2].* keys, and Session info shows them.
    desk.setStateData("SessionID=2\nSession[2].Username=ann\nSession[2].Userdomain=CORP\n"
        + "Session[2].ClientName=LAPTOP\nSession[2].Type=RDP\nSession[2].State=Active");
    RemoteManagerActivity activity = openOffice(desk, service("{pc2}", "Desk 2", false));

    // an offline service cannot be connected
    ListView options = options(activity, "Desk 2");
    // Connect is offered only for the online Desk 1.
    assertEquals(List.of("Session info", "Add to favorites", "Cancel"), items(options));
    choose(options, "Cancel");
    options = options(activity, "Desk 1");
    assertEquals(List.of("Connect", "Session info", "Add to favorites", "Cancel"), items(options));
    // Adding sets the favourite flag on the server's service and shows a message in the window. On
    // reopening, the item at index 2 offers removal instead.
    choose(options, "Add to favorites");
    assertTrue(texts(activity.getWindow().getDecorView())
        .contains("Desk 1 was added to the favorites"));
    assertTrue(EngineServer.service("{pc1}").isFavorite());
    options = options(activity, "Desk 1");
    assertEquals("Remove from favorites", items(options).get(2));

    choose(options, "Session info");
    // AppHost.next() returns the activity that Session info started; its window holds the session
    // table.
    View info = AppHost.next().getWindow().getDecorView();
    // the session's id, user, client, remote host, state and type, then the title
    assertEquals(List.of("2", "CORP\\ann", "LAPTOP", "", "Active", "RDP", "Sessions on Desk 1"),
        texts(info));

    // refresh reloads the view from the server
    EngineServer.service("{pc2}").setName("Desk 2b");
    // The name was changed only on the server, and the list shows it after the refresh settles.
    activity.onOptionsItemSelected(new RoboMenuItem(R.id.refresh));
    AppHost.settle();
    assertEquals(List.of("Desk 1", "Desk 2b"), names(activity));

    // a manager screen once destroyed is unbound and gets no more updates
    ActivityController<RemoteManagerActivity> gone =
        Robolectric.buildActivity(RemoteManagerActivity.class).setup();
    // A second manager is created, settled and destroyed before the server changes.
    AppHost.settle();
    gone.destroy();
    // A service put on the server after the destroy never reaches the destroyed manager, and its
    // connection is among those unbound.
    EngineServer.putService(service("{pc3}", "Desk 3", true));
    assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections()
        .contains(gone.get()));
    assertNull(gone.get().controller.findService("{pc3}"));
  }
}
