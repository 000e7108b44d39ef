/*
 * Exercises RemoteBrowser directly, without an activity. Folders and services are fed through its
 * add, update and remove calls, and the tests inspect rootFolders, subfolder lists,
 * filterServices() and the LiveData values it publishes. Values are read only after the main
 * looper is idled, so whatever a change posted is visible. selectedFolderId decides what a tree
 * change publishes, and which services and which status text are produced.
 */
package app.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import app.remote.session.SessionFilter;
import com.brinelix.manager.model.RemoteFolder;
import com.brinelix.manager.model.RemoteService;
import com.brinelix.standin.EngineServer;
import com.openscape.oswebcollab.R;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** RemoteBrowser's rules: the folder tree, the services of each view and the status line. */
@RunWith(RobolectricTestRunner.class)
public class RemoteBrowserTest {
  /**
   * JUnit creates a new test instance for every test method, so each test starts with an empty
   * browser.
   */
  private final RemoteBrowser browser = new RemoteBrowser(RuntimeEnvironment.getApplication());

  private void folder(String guid, String name, String parent, boolean loading) {
    RemoteFolder folder = new RemoteFolder();
    folder.setGuidFolder(guid);
    folder.setName(name);
    folder.setGuidParentFolder(parent);
    folder.setLoading(loading);
    // Upserts the folder under its own guid. The same guid later updates it in place rather than
    // adding it again.
    browser.folderViewAddOrUpdateItem(guid, folder);
  }

  private static List<String> names(List<RemoteFolder> folders) {
    return folders.stream().map(RemoteFolder::getName).collect(Collectors.toList());
  }

  private static int icon(RemoteFolder folder) {
    return shadowOf(folder.getIcon()).getCreatedFromResId();
  }

  private Object published() {
    // Runs pending main-looper work first, so the value posted by the last change is the one
    // returned.
    shadowOf(Looper.getMainLooper()).idle();
    return browser.folderListLive.getValue();
  }

  @Test
  public void foldersAreUpsertedIntoTheTreeAndRemovedFromTheirParent() {
    // The names passed for ROOT and FAVORITES are ignored; these folders come back as "All
    // computers" and "Favorites".
    folder(EngineServer.ROOT, "x", "", false);
    folder(EngineServer.FAVORITES, "x", "", false);
    // The first root is the ROOT folder, which later folders use as their parent.
    RemoteFolder root = browser.rootFolders.get(0);
    // the virtual folders get their own names and icons and are tree roots
    assertEquals(List.of("All computers", "Favorites"), names(browser.rootFolders));
    assertEquals(R.drawable.ic_root, icon(root));
    assertTrue(root.isTreeRoot() && root.isVirtualRoot());
    // while nothing is selected a tree-root change publishes the whole tree
    assertSame(browser.rootFolders, published());

    folder("{a}", "Office", EngineServer.ROOT, false);
    folder("{b}", "Lab", EngineServer.ROOT, false);
    folder("{c}", "Desks", "{a}", false);
    // a folder whose parent is unknown becomes a root
    folder("{d}", "Loose", "{unknown}", false);
    assertEquals(List.of("All computers", "Favorites", "Loose"), names(browser.rootFolders));
    assertEquals(List.of("Office", "Lab"), names(root.getSubFolders()));
    assertEquals(R.drawable.ic_folder, icon(root.getSubFolders().get(1)));

    // an update keeps the folder's place and its subfolders; a loading folder shows so
    folder("{a}", "Office 2", EngineServer.ROOT, true);
    // Index 0 is still Office, now renamed, so the update kept its place in its parent's list.
    RemoteFolder office = root.getSubFolders().get(0);
    assertEquals(List.of("Office 2", "Lab"), names(root.getSubFolders()));
    assertEquals(List.of("Desks"), names(office.getSubFolders()));
    assertEquals(R.drawable.ic_loading, icon(office));
    // given another parent, a folder moves there with its subfolders
    folder("{e}", "Desk 9", "{c}", false);
    // {e} was added under {c}. Moving {c} to {b} therefore carries Desk 9 along, and Office is
    // left with no subfolders.
    folder("{c}", "Desks", "{b}", false);
    // Index 1 of the root's subfolders is Lab, the new parent of Desks.
    RemoteFolder desks = root.getSubFolders().get(1).getSubFolders().get(0);
    assertEquals(List.of(), names(office.getSubFolders()));
    assertEquals(List.of("Desks", "Desk 9"),
        List.of(desks.getName(), desks.getSubFolders().get(0).getName()));

    // a change below the selected folder publishes its subfolders
    browser.selectedFolderId = EngineServer.ROOT;
    // Removing {b} takes Desks and Desk 9 with it. The published value is the root's own subfolder
    // list, not a copy.
    browser.folderViewRemoveItem("{b}");
    assertEquals(List.of("Office 2"), names(root.getSubFolders()));
    assertSame(root.getSubFolders(), published());
    // a root has no parent and stays
    browser.folderViewRemoveItem("{d}");
    // Removing a root is refused, so {d} is still known afterwards. An unknown id passes without
    // an exception.
    assertTrue(browser.folderViewContainsItem("{d}"));
    browser.folderViewRemoveItem("{nothing}");
  }

  private void service(String name, String folder, boolean online, boolean inUse, int favorite) {
    RemoteService service = new RemoteService();
    // The guid is the lower-cased name in braces, for example "Zoo" becomes "{zoo}", which is the
    // id the removal below uses.
    service.setGuidService("{" + name.toLowerCase() + "}");
    service.setName(name);
    service.setGuidParentFolder(folder);
    service.setOnline(online);
    service.setInUse(inUse);
    service.setFavoriteType(favorite);
    browser.serviceViewAddOrUpdateItem(service);
  }

  private List<String> shown(String folder) {
    browser.selectedFolderId = folder;
    // Selecting the folder first matters, because filterServices() lists the services of the
    // current selection.
    return browser.filterServices().stream().map(RemoteService::getName)
        .collect(Collectors.toList());
  }

  private String status() {
    // The status is recomputed, then the looper is idled so the posted text can be read.
    browser.updateStatusText();
    shadowOf(Looper.getMainLooper()).idle();
    return browser.statusLive.getValue();
  }

  @Test
  public void eachViewListsItsServicesAndTheStatusLineCountsThem() {
    folder("{a}", "Office", "", false);
    service("mail", "{a}", true, false, 1);
    service("Build", "{a}", false, false, 2);
    service("print", "{a}", false, true, 3);
    // Desk's folder {b} was never added, yet the service is still listed in the global search.
    service("Desk", "{b}", false, false, 0);
    // new services are kept sorted by name; an update keeps its place; an unknown removal is no-op
    service("Zoo", "{b}", false, false, 0);
    // Removing an unknown guid changes nothing; removing {zoo} drops Zoo.
    browser.serviceViewRemoveItem("{nothing}");
    browser.serviceViewRemoveItem("{zoo}");
    RemoteService renamed = new RemoteService();
    renamed.setGuidService("{desk}");
    renamed.setName("Zulu");
    // The update carries only a guid and a name, so Desk becomes Zulu in its old place, after
    // Build and before mail.
    browser.serviceViewAddOrUpdateItem(renamed);
    assertEquals(List.of("Build", "Zulu", "mail", "print"), shown(EngineServer.GLOBAL_SEARCH));
    // a copy: the screen never walks the list while the engine changes it
    assertNotSame(browser.services, browser.filterServices());

    assertEquals(List.of("Build", "mail", "print"), shown("{a}"));
    // With the favourite values given above, FAVORITES lists mail (1) and print (3), and LAST_USED
    // lists Build (2) and print (3).
    assertEquals(List.of("mail", "print"), shown(EngineServer.FAVORITES));
    assertEquals(List.of("Build", "print"), shown(EngineServer.LAST_USED));

    // folder name, shown, online, offline: in use is neither online nor offline
    browser.selectedFolderId = "{a}";
    // Of the three services in Office, mail is online, Build is offline and print is in use, which
    // gives 3 computers, 1 online and 1 offline.
    assertEquals("Office: 3 computers, 1 online, 1 offline", status());
    SessionFilter offline = new SessionFilter();
    offline.setStatus(SessionFilter.StatusFilter.OFFLINE);
    // The status counts only what the last applyFilter left shown: with OFFLINE that is Build
    // alone.
    browser.applyFilter(browser.filterServices(), offline);
    assertEquals("Office: 1 computers, 0 online, 1 offline", status());
    // with no folder selected there is no status
    browser.selectedFolderId = "";
    // With no folder selected, the status is empty rather than a count.
    assertEquals("", status());
  }
}
