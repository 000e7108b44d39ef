package app.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import app.remote.session.SessionFilter;
import com.brinelix.manager.model.RemoteFolder;
import com.brinelix.manager.model.RemoteService;
import com.brinelix.standin.EngineServer;
import com.openscape.oswebcollab.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** RemoteBrowser's rules: the folder tree, the services of each view and the status line. */
@RunWith(RobolectricTestRunner.class)
public class RemoteBrowserTest {
  private final RemoteBrowser browser = new RemoteBrowser(RuntimeEnvironment.getApplication());

  private static RemoteFolder folder(String guid, String name, String parent) {
    RemoteFolder folder = new RemoteFolder();
    folder.setGuidFolder(guid);
    folder.setName(name);
    folder.setGuidParentFolder(parent);
    return folder;
  }

  private static List<String> names(List<RemoteFolder> folders) {
    List<String> names = new ArrayList<>();
    folders.forEach(folder -> names.add(folder.getName()));
    return names;
  }

  private static List<String> serviceNames(List<RemoteService> services) {
    List<String> names = new ArrayList<>();
    services.forEach(service -> names.add(service.getName()));
    return names;
  }

  @Test
  public void foldersAreUpsertedIntoTheTreeAndRemovedFromTheirParent() {
    browser.folderViewAddOrUpdateItem(EngineServer.ROOT, folder(EngineServer.ROOT, "x", ""));
    browser.folderViewAddOrUpdateItem(EngineServer.FAVORITES, folder(EngineServer.FAVORITES, "x", ""));
    RemoteFolder root = browser.rootFolders.get(0);
    // the virtual folders get their own names and icons and are tree roots
    assertEquals(List.of("All computers", "Favorites"), names(browser.rootFolders));
    assertEquals(R.drawable.ic_root, shadowOf(root.getIcon()).getCreatedFromResId());
    assertTrue(root.isTreeRoot() && root.isVirtualRoot());
    // while nothing is selected a tree-root change publishes the whole tree
    shadowOf(Looper.getMainLooper()).idle();
    assertSame(browser.rootFolders, browser.folderListLive.getValue());

    browser.folderViewAddOrUpdateItem("{a}", folder("{a}", "Office", EngineServer.ROOT));
    browser.folderViewAddOrUpdateItem("{b}", folder("{b}", "Lab", EngineServer.ROOT));
    browser.folderViewAddOrUpdateItem("{c}", folder("{c}", "Desks", "{a}"));
    // a folder whose parent is unknown becomes a root
    browser.folderViewAddOrUpdateItem("{d}", folder("{d}", "Loose", "{unknown}"));
    assertEquals(List.of("All computers", "Favorites", "Loose"), names(browser.rootFolders));
    assertEquals(List.of("Office", "Lab"), names(root.getSubFolders()));
    assertEquals(R.drawable.ic_folder,
        shadowOf(root.getSubFolders().get(0).getIcon()).getCreatedFromResId());

    // an update keeps the folder's place and its subfolders; a loading folder shows the loading icon
    RemoteFolder renamed = folder("{a}", "Office 2", EngineServer.ROOT);
    renamed.setLoading(true);
    browser.folderViewUpdateItem(renamed);
    assertEquals(List.of("Office 2", "Lab"), names(root.getSubFolders()));
    assertEquals(List.of("Desks"), names(renamed.getSubFolders()));
    assertEquals(R.drawable.ic_loading, shadowOf(renamed.getIcon()).getCreatedFromResId());
    assertTrue(browser.folderViewContainsItem("{c}"));

    // the selected parent's subfolders are published on a change below it
    browser.selectedFolderId = EngineServer.ROOT;
    browser.folderViewRemoveItem("{b}");
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(List.of("Office 2"), names(root.getSubFolders()));
    assertSame(root.getSubFolders(), browser.folderListLive.getValue());
    // a root has no parent and stays
    browser.folderViewRemoveItem("{d}");
    assertTrue(browser.folderViewContainsItem("{d}"));
  }

  private static RemoteService service(String name, String folder, boolean online, boolean inUse,
      int favoriteType) {
    RemoteService service = new RemoteService();
    service.setGuidService("{" + name + "}");
    service.setName(name);
    service.setGuidParentFolder(folder);
    service.setOnline(online);
    service.setInUse(inUse);
    service.setFavoriteType(favoriteType);
    return service;
  }

  @Test
  public void eachViewListsItsServicesAndTheStatusLineCountsThem() {
    browser.folderViewAddOrUpdateItem("{a}", folder("{a}", "Office", ""));
    browser.serviceViewAddOrUpdateItem(service("mail", "{a}", true, false, 1));
    browser.serviceViewAddOrUpdateItem(service("Build", "{a}", false, false, 2));
    browser.serviceViewAddOrUpdateItem(service("print", "{a}", false, true, 3));
    browser.serviceViewAddOrUpdateItem(service("Desk", "{b}", false, false, 0));
    // new services are kept sorted by name
    assertEquals(List.of("Build", "Desk", "mail", "print"), serviceNames(browser.services));

    browser.selectedFolderId = "{a}";
    assertEquals(List.of("Build", "mail", "print"), serviceNames(browser.filterServices()));
    browser.selectedFolderId = EngineServer.FAVORITES;
    assertEquals(List.of("mail", "print"), serviceNames(browser.filterServices()));
    browser.selectedFolderId = EngineServer.LAST_USED;
    assertEquals(List.of("Build", "print"), serviceNames(browser.filterServices()));
    browser.selectedFolderId = EngineServer.GLOBAL_SEARCH;
    assertSame(browser.services, browser.filterServices());

    // an update keeps the service's place; an unknown removal changes nothing
    RemoteService renamed = service("Desk", "{b}", false, false, 0);
    renamed.setName("Zoo");
    browser.serviceViewAddOrUpdateItem(renamed);
    browser.serviceViewRemoveItem("{nothing}");
    assertEquals(List.of("Build", "Zoo", "mail", "print"), serviceNames(browser.services));
    browser.serviceViewRemoveItem("{Desk}");
    assertEquals(List.of("Build", "mail", "print"), serviceNames(browser.services));

    // folder name, shown, online, offline: in use is neither online nor offline
    browser.selectedFolderId = "{a}";
    browser.updateStatusText();
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals("Office: 3 computers, 1 online, 1 offline", browser.statusLive.getValue());
    SessionFilter onlyOffline = new SessionFilter();
    onlyOffline.setStatus(SessionFilter.StatusFilter.OFFLINE);
    browser.applyFilter(browser.filterServices(), onlyOffline);
    browser.updateStatusText();
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals("Office: 1 computers, 0 online, 1 offline", browser.statusLive.getValue());
    // with no folder selected there is no status
    browser.selectedFolderId = "";
    browser.updateStatusText();
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals("", browser.statusLive.getValue());
  }
}
