/*
 * Keeps a local model of remote folders and services, fills it from RemoteManagerDelegate
 * callbacks, and publishes views of it to observers through LiveData fields. Folder callbacks go
 * through upsertFolder and folderViewRemoveItem, which edit a tree held in rootFolders and then
 * repost the list that the selected folder shows. Service callbacks edit the flat services list,
 * and filterServices picks the subset that selectedFolderId asks for. Each collection is guarded
 * by a lock on itself, and values go out with postValue so callbacks can run off the main thread.
 * The constructor must run first and on the main thread, because it seeds the list LiveData with
 * setValue.
 */
package app.remote;

import android.content.Context;
import android.content.Intent;

import androidx.core.content.ContextCompat;
import androidx.lifecycle.MutableLiveData;

import com.brinelix.activities.SessionInfoActivity;
import com.brinelix.fcc.ConnectToRemoteInformation;
import com.brinelix.fcc.RemoteManagerDelegate;
import com.brinelix.manager.model.RemoteFolder;
import com.brinelix.manager.model.RemoteService;
import com.brinelix.manager.model.RemoteServiceState;
import com.openscape.oswebcollab.R;

import app.filter.ServiceFilter;
import app.remote.session.SessionFilter;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.stream.Collectors;

public final class RemoteBrowser implements
        RemoteManagerDelegate {

    /**
     * Top level of the folder tree: the special folders marked as tree roots and folders whose
     * parent is not found; every other folder sits in its parent's subfolder list. Walk it only
     * while holding its lock.
     */
    public final ArrayList<RemoteFolder> rootFolders; // Tree layout
    /**
     * Every known service in one list, whatever its folder; filterServices derives each folder's
     * view from it. Lock on it when reading or changing it.
     */
    public final ArrayList<RemoteService> services; // Array layout
    public final Context context;

    /**
     * Maps the manager's text keys to string resources for getTextResource; a key not in the map
     * comes back unchanged.
     */
    public final HashMap<String, Integer> resourceKeys;
    public final ServiceFilter serviceFilter;

    /**
     * The empty string means no folder is selected: updateStatusText then posts an empty status,
     * and notifyFolderChanged reposts the root list only in that state.
     */
    public String selectedFolderId;
    /**
     * getSelectedServiceCount reads an empty value as zero selected services.
     */
    public String selectedServiceId;
    public SessionFilter filter;

    public final MutableLiveData<ArrayList<RemoteFolder>> folderListLive;
    public final MutableLiveData<ArrayList<RemoteService>> serviceListLive;
    public final MutableLiveData<ConnectToRemoteInformation> connectLive;
    public final MutableLiveData<String> statusLive;
    public final MutableLiveData<String> titleLive;

    public RemoteBrowser(Context context) {
        resourceKeys = new HashMap<>();
        serviceFilter = new ServiceFilter();
        filter = new SessionFilter();
        selectedFolderId = "";
        selectedServiceId = "";
        rootFolders = new ArrayList<>();
        services = new ArrayList<>();
        folderListLive = new MutableLiveData<>();
        serviceListLive = new MutableLiveData<>();
        connectLive = new MutableLiveData<>();
        statusLive = new MutableLiveData<>();
        titleLive = new MutableLiveData<>();
        this.context = context;

        // All eleven keys are registered here and nowhere else, so a key added later on the
        // manager side only shows as its raw key until it is added.
        resourceKeys.put("RM_TV_ROOT", R.string.folder_root);
        resourceKeys.put("RM_TV_GLOBALSEARCH", R.string.folder_global_search);
        resourceKeys.put("RM_TV_LASTUSED", R.string.folder_last_used);
        resourceKeys.put("RM_TV_FAVORITES", R.string.folder_favorite);
        resourceKeys.put("RM_STATUS_RETRIEVINGDATA", R.string.status_retrieving_data);
        resourceKeys.put("RM_STATUS_LISTRETRIEVED", R.string.status_list_retrieved);
        resourceKeys.put("RM_STATUS_RECEIVING", R.string.status_receiving);
        resourceKeys.put("RM_SERVICE_STATECOUNT", R.string.service_state_count);
        resourceKeys.put("RM_MNU_EDITSERVICE", R.string.menu_edit_service);
        resourceKeys.put("RM_MNU_DELETESERVICE", R.string.menu_delete_service);
        resourceKeys.put("RM_TITLE_FOLDER", R.string.folder_state_count);

        // Seeds both lists with empty values so an observer's first value is never null.
        folderListLive.setValue(new ArrayList<>());
        serviceListLive.setValue(new ArrayList<>());
    }

    /**
     * Inserts a folder, or replaces the one with the same id, and sets its icon and display name.
     * Callers hold the rootFolders lock; findParentFolder takes the same lock again, which Java
     * allows.
     */
    public void upsertFolder(final RemoteFolder f) {
        int imageResId;
        String name = f.getName();
        String guid;

        // Make sure the data is proper
        if (f.getSubFolders() == null) f.setSubFolders(new ArrayList<>());

        guid = f.getGuidFolder();
        // The four special ids get a fixed icon and a localized name, and are marked as tree roots
        // so they are always placed in rootFolders. Only the first is also marked as a virtual
        // root; any other id keeps the name it came with.
        switch (guid) {
            case "{00000000-0000-0000-0000-000000000000}" -> {
                imageResId = R.drawable.ic_root;
                name = context.getString(R.string.folder_root);
                f.setTreeRoot(true);
                f.setVirtualRoot(true);
            }

            case "{e65bee79-465d-43b1-ac1f-2932dd62f720}" -> {
                imageResId = R.drawable.ic_search;
                name = context.getString(R.string.folder_global_search);
                f.setTreeRoot(true);
            }

            case "{e65bee79-465d-43b1-ac1f-2932dd62f721}" -> {
                imageResId = R.drawable.ic_last_used;
                name = context.getString(R.string.folder_last_used);
                f.setTreeRoot(true);
            }

            case "{e65bee79-465d-43b1-ac1f-2932dd62f722}" -> {
                imageResId = R.drawable.ic_favorite;
                name = context.getString(R.string.folder_favorite);
                f.setTreeRoot(true);
            }

            default -> imageResId = R.drawable.ic_folder;
        }

        // The loading icon wins over every icon chosen above, special folders included.
        if (f.isLoading()) imageResId = R.drawable.ic_loading;

        f.setIcon(ContextCompat.getDrawable(context, imageResId));
        f.setName(name);

        // Both lookups search the whole tree. A parent that is not found sends the folder to
        // rootFolders below.
        var original = findFolder(rootFolders, f.getGuidFolder());
        var parentFolder = findParentFolder(f.getGuidParentFolder());

        // A folder whose parent changed is not in the list chosen below: it leaves its old list
        // and is added like a new folder, keeping its subfolders.
        if (original != null && !(parentFolder != null && !original.isTreeRoot()
                ? parentFolder.getSubFolders() : rootFolders).contains(original)) {
            var oldParent = findParentFolder(original.getGuidParentFolder());
            if (oldParent == null || !oldParent.getSubFolders().remove(original)) rootFolders.remove(original);
            f.setSubFolders(original.getSubFolders());
            original = null;
        }

        // New folders are appended, so siblings keep the order in which they arrived.
        if (original == null) {
            if (parentFolder != null && !f.isTreeRoot()) {
                parentFolder.getSubFolders().add(f);
            } else {
                rootFolders.add(f);
            }
        } else {
            // The replacement takes the old folder's place and subfolder list, so children already
            // in the tree survive and any subfolders sent with f are dropped. For example, an
            // original at index 2 of its parent's list is removed and f is inserted at index 2.
            int pos;
            if (parentFolder != null && !original.isTreeRoot()) {
                pos = parentFolder.getSubFolders().indexOf(original);
                f.setSubFolders(original.getSubFolders());
                parentFolder.getSubFolders().remove(pos);
                parentFolder.getSubFolders().add(pos, f);
            } else {
                pos = rootFolders.indexOf(original);
                f.setSubFolders(original.getSubFolders());
                rootFolders.remove(pos);
                rootFolders.add(pos, f);
            }
        }

        // Reposts only if the changed folder belongs to the list now on screen.
        notifyFolderChanged(f, parentFolder);
    }

    /**
     * Copies the name and state data onto the stored service; a service that is not stored changes
     * nothing. When the stored service is the selected one, SessionInfoActivity is started.
     */
    @Override
    public void fillSessionList(RemoteService service, boolean hasFlag) {
        if (service == null) return;

        RemoteService storedService = findService(service.getGuidService());
        if (storedService != null) storedService.setName(service.getName());
        if (storedService != null) storedService.setStateData(service.getStateData());

        var id = storedService != null ? storedService.getGuidService() : null;
        if (Objects.equals(selectedServiceId, id)) {
            var intent = new Intent(context, SessionInfoActivity.class);
            intent.putExtra("remote_service_guid", storedService.getName());
            intent.putExtra("remote_service_name", storedService.getStateData());
            context.startActivity(intent);
        }
    }

    /**
     * Posts a fresh list for the selected folder, then recounts the status line from that folder's
     * services.
     */
    public void refreshServices() {
        var services = filterServices();
        serviceListLive.postValue(services);
        updateStatusText();
    }

    /**
     * The status shows the number of services that pass the current filter, how many are online
     * and how many are offline. A service can be neither, so the last two need not add up to the
     * first: with 5 passing, 3 online and 1 offline, the arguments are the folder name, "5", "3"
     * and "1".
     */
    public void updateStatusText() {
        String statusText;

        if (Objects.equals(selectedFolderId, "")) {
            statusLive.postValue("");
            return;
        }

        var services = filterServices();
        // Re-running the stored filter sets each service's filter flag on the shared service
        // objects; filterServices copies only the list, not the services in it.
        applyFilter(services, filter);

        var servicesOnFilter = new ArrayList<RemoteService>();
        for (var service : services) {
            if (service.getFilterApplies()) servicesOnFilter.add(service);
        }

        synchronized (rootFolders) {
            var folder = findFolder(rootFolders, selectedFolderId);
            // A selected id that is not in the tree gives a null folder name to the format.
            var folderName = folder != null ? folder.getName() : null;
            var numTotal = String.valueOf(servicesOnFilter.size());
            var numOnline = 0;

            for (var service : servicesOnFilter) {
                if (service.isOnline()) numOnline++;
            }

            var numOnlineStr = String.valueOf(numOnline);
            var numOffline = 0;

            for (var service : servicesOnFilter) {
                if (service.isOffline()) numOffline++;
            }

            var numOfflineStr = String.valueOf(numOffline);

            statusText = context.getString(R.string.folder_state_count, folderName, numTotal, numOnlineStr, numOfflineStr);

            statusLive.postValue(statusText);
        }
    }

    @Override
    public void serviceViewAddOrUpdateItem(RemoteService service) {
        var original = findService(service.getGuidService());

        if (original != null) {
            synchronized (services) {
                var i = services.indexOf(original);

                services.remove(i);
                services.add(i, service);
            }
        } else {
            synchronized (services) {
                services.add(service);
                if (services.size() > 1) {
                    Collections.sort(services, new RemoteServiceNameComparator<>());
                }
            }
        }

        boolean refresh;

        var isFavorite = Objects.equals(selectedFolderId, "{e65bee79-465d-43b1-ac1f-2932dd62f722}");
        var isLastused = Objects.equals(selectedFolderId, "{e65bee79-465d-43b1-ac1f-2932dd62f721}");
        var isGlobalSearch = Objects.equals(selectedFolderId, "{e65bee79-465d-43b1-ac1f-2932dd62f720}");

        // Refreshes only when the service belongs to the selected folder, or when one of the three
        // special folders is selected; those refresh on every change without checking the
        // service's flags.
        refresh = Objects.equals(selectedFolderId, service.getGuidParentFolder()) ||
                isGlobalSearch || isFavorite || isLastused;

        if (refresh) refreshServices();
    }

    @Override
    public void serviceViewRemoveItem(String guidService) {
        synchronized (services) {
            int i = -1;
            for (int k = 0; k < services.size(); k++) {
                if (Objects.equals(services.get(k).getGuidService(), guidService)) {
                    i = k;
                    break;
                }
            }
            if (i != -1) {
                services.remove(i);
                refreshServices();
            }
        }
    }

    @Override
    public void serviceViewSetFolderInfo(String folderInfo) {

    }

    @Override
    public void clearServiceList() {

    }

    @Override
    public void refillServices() {

    }

    @Override
    public void clearSessionList() {

    }

    @Override
    public void sessionViewClearContent() {

    }

    @Override
    public void asyncRequestServiceAndFolders(String guidService, RemoteFolder folder) {

    }

    @Override
    public String getTextResource(String key, String param1, String param2, String param3, String param4, String param5) {
        var res = key;
        var strId = resourceKeys.get(key);
        if (strId != null)
            res = context.getString(strId, param1, param2, param3, param4, param5);
        return res;
    }

    @Override
    public boolean isActive() {
        return true;
    }

    @Override
    public void setActive(boolean active) {

    }

    @Override
    public String getSelectedFolderId() {
        return selectedFolderId;
    }

    @Override
    public int getSelectedServiceCount() {
        return selectedServiceId.isEmpty() ? 0 : 1;
    }

    /**
     * Stores newFilter as the current filter and marks each given service against it and the
     * selected folder id. The lock is on services, not on the list that is passed in.
     */
    public void applyFilter(List<RemoteService> allServices, SessionFilter newFilter) {
        filter = newFilter;
        synchronized (services) {
            for (var service : allServices) {
                serviceFilter.applyFilter(selectedFolderId, service, newFilter);
            }
        }
    }

    @Override
    public void clearSearchFilter() {

    }

    @Override
    public String serviceViewGetSelectedItemId() {
        return selectedServiceId;
    }

    @Override
    public RemoteServiceState serviceViewGetServiceState(String guidService) {
        var service = findService(guidService);
        if (service != null) {
            return new RemoteServiceState(true, service.isOnline(), service.isInUse());
        }
        return new RemoteServiceState();
    }

    @Override
    public String updateLocalizedTime() {
        int dateStyle = DateFormat.SHORT;
        int timeStyle = DateFormat.MEDIUM;
        DateFormat df = DateFormat.getDateTimeInstance(dateStyle, timeStyle, Locale.getDefault());
        return df.format(new Date());
    }

    @Override
    public void refreshSessionsTitle() {

    }

    @Override
    public void connectToService(ConnectToRemoteInformation info) {
        connectLive.postValue(info);
    }

    /**
     * Depth-first search that returns the first folder with a matching id, or null. It needs every
     * folder to have a non-null subfolder list, which upsertFolder ensures before inserting.
     * Callers hold the rootFolders lock.
     */
    public RemoteFolder findFolder(ArrayList<RemoteFolder> folders, String guidFolder) {
        for (var folder : folders) {
            if (Objects.equals(folder.getGuidFolder(), guidFolder)) {
                return folder;
            } else {
                if (!folder.getSubFolders().isEmpty()) {
                    var found = findFolder(folder.getSubFolders(), guidFolder);
                    if (found != null) return found;
                }
            }
        }
        return null;
    }

    public RemoteFolder findParentFolder(String guidParentFolder) {
        synchronized (rootFolders) {
            return findFolder(rootFolders, guidParentFolder);
        }
    }

    public RemoteService findService(String guidService) {
        synchronized (services) {
            return services.stream()
                    .filter(it -> Objects.equals(it.getGuidService(), guidService))
                    .findFirst().orElse(null);
        }
    }

    /**
     * Builds a new list that depends on selectedFolderId: favourites, last used, everything for
     * global search, or otherwise the services whose parent folder id equals the selected id.
     */
    public ArrayList<RemoteService> filterServices() {
        ArrayList<RemoteService> filteredServices;

        var isFavorite = Objects.equals(selectedFolderId, "{e65bee79-465d-43b1-ac1f-2932dd62f722}");
        var isGlobalSearch = Objects.equals(selectedFolderId, "{e65bee79-465d-43b1-ac1f-2932dd62f720}");
        var isLastused = Objects.equals(selectedFolderId, "{e65bee79-465d-43b1-ac1f-2932dd62f721}");

        synchronized(services) {
            if (isFavorite) {
                filteredServices = services.stream()
                        .filter(RemoteService::isFavorite)
                        .collect(Collectors.toCollection(ArrayList::new));
            } else if (isGlobalSearch) {
                // Global search returns a copy of the whole list, taken under the lock, so later
                // changes to services reach the screen only through the next refresh.
                filteredServices = new ArrayList<>(services);
            } else if (isLastused) {
                filteredServices = services.stream()
                        .filter(RemoteService::isLastUsed)
                        .collect(Collectors.toCollection(ArrayList::new));
            } else {
                filteredServices = services.stream()
                        .filter(it -> Objects.equals(it.getGuidParentFolder(), selectedFolderId))
                        .collect(Collectors.toCollection(ArrayList::new));
            }
        }

        return filteredServices;
    }

    @Override
    public void folderViewAddOrUpdateItem(String guidName, RemoteFolder folder) {
        synchronized (rootFolders) {
            upsertFolder(folder);
        }
    }

    @Override
    public boolean folderViewContainsItem(String guidGroup) {
        boolean result;
        synchronized (rootFolders) {
            result = findFolder(rootFolders, guidGroup) != null;
        }
        return result;
    }

    @Override
    public void folderViewMakeItemVisible(String guidGroup) {

    }

    @Override
    public void folderViewRemoveItem(String guidGroup) {
        synchronized (rootFolders) {
            var folder = findFolder(rootFolders, guidGroup);
            // Only folders with a parent are removed. A folder whose parent is not found stays in
            // the tree, and an unknown id changes nothing.
            var parentFolder = folder != null ? findFolder(rootFolders, folder.getGuidParentFolder()) : null;
            // Notifying with the parent reposts the parent's shrunken subfolder list when that
            // parent is the selected folder.
            if (parentFolder != null) {
                parentFolder.getSubFolders().remove(folder);
                notifyFolderChanged(folder, parentFolder);
            }
        }
    }

    @Override
    public void folderViewSelectItem(String guid) {

    }

    @Override
    public void folderViewUpdate() {

    }

    @Override
    public void folderViewUpdateItem(RemoteFolder folder) {
        synchronized (rootFolders) {
            upsertFolder(folder);
        }
    }

    /**
     * A change to a tree root reposts rootFolders only while no folder is selected; any other
     * change reposts the parent's subfolder list only while that parent is selected. The posted
     * value is the tree's own list object, so later tree edits change the list observers already
     * hold.
     */
    public void notifyFolderChanged(RemoteFolder folder, RemoteFolder parent) {
        if (folder.isTreeRoot()) {
            if (selectedFolderId.isEmpty()) {
                folderListLive.postValue(rootFolders);
            }
        } else {
            var parentId = parent != null ? parent.getGuidFolder() : null;

            if (Objects.equals(selectedFolderId, parentId)) {
                folderListLive.postValue(parent.getSubFolders());
            }
        }
    }

    @Override
    public void setServiceStatusInfo(String info) {
        titleLive.postValue(info);
    }
}
