/*
 * Shows a browsable tree of remote folders next to a filtered list of remote services, and starts
 * a connection to a service the user picks. onCreate builds the binding, the RemoteBrowser
 * controller, both adapters and the LiveData observers, then binds SessionService;
 * onServiceConnected takes the RemoteManager from the binder, makes the controller its delegate
 * and calls notifyUILoaded. Folder navigation goes through setCurrentFolder, which stores the
 * selected folder id on the controller and then calls updateFolderList. The search text and the
 * status icon both re-run updateServiceList, which shows only services the controller marks with
 * filterApplies. Session callbacks are posted to the UI thread before they touch dialogs or start
 * activities.
 */
package com.brinelix.activities

import android.app.AlertDialog
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.content.res.Configuration
import android.os.IBinder
import android.view.Gravity
import android.view.Menu
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.LinearLayout
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SearchView
import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.LinearLayoutManager
import app.util.AppUtils
import com.brinelix.DisplayError
import com.brinelix.EnabledModules
import com.brinelix.LoginResult
import com.brinelix.SessionService
import com.brinelix.fcc.RemoteManager
import com.brinelix.fcc.SessionClient
import com.brinelix.fcc.SessionListener
import com.brinelix.manager.model.RemoteFolder
import com.brinelix.manager.model.RemoteService
import com.google.android.material.snackbar.Snackbar
import com.openscape.oswebcollab.R
import app.remote.input.SessionBinder
import app.remote.RemoteBrowser
import app.remote.session.SessionFilter
import app.dialog.ConnectDialog
import app.dialog.ExplorerListener
import app.dialog.FilterPopup
import app.dialog.FolderAdapter
import app.dialog.ServiceAdapter
import app.dialog.ServiceMenuListener
import app.session.ui2.PasswordCallback
import app.session.ui2.SessionDialogs
import app.session.ui2.SnackbarHelper
import app.ui.HorizontalScrollSyncListener
import app.ui.DisconnectClickListener
import app.ui.FolderListObserver
import app.ui.RemoteConnectObserver
import app.ui.RemoteFolderClickListener
import app.ui.RemoteServicesObserver
import app.ui.ShowRemoteUiRunnable
import app.ui.binding.RemoteManagerBinding
import LiveDataObserver
import java.util.ArrayList

class RemoteManagerActivity : AppCompatActivity(), ExplorerListener, ServiceMenuListener, FilterPopup.FilterListener, ServiceConnection, SessionListener, PasswordCallback {

    /**
     * Created in onCreate. Several methods use !! on it, so they must not run before onCreate.
     */
    @JvmField var controller: RemoteBrowser? = null
    lateinit var binding: RemoteManagerBinding

    lateinit var ivStatusFilterIcon: ImageView
    /**
     * The same instance is handed to FilterPopup in onCreate and is read again by every call to
     * updateServiceList, so popup choices and the search text meet in one place.
     */
    val filterState = SessionFilter()
    var filterPopup: FilterPopup? = null

    /**
     * Stays null until onServiceConnected. Every use goes through ?., so actions taken before
     * binding finishes are skipped without error.
     */
    var remoteManager: RemoteManager? = null

    /**
     * Last status accepted by onSessionConnectionStateChanged. It starts at 0 and is written only
     * inside runOnUiThread.
     */
    var connectionState: Int = 0

    lateinit var alertHelper : SessionDialogs
    lateinit var snackHelper : SnackbarHelper

    @JvmField var serviceBinder: SessionBinder? = null

    companion object{
        const val DEFAULT_STATE = 0
    }

    /**
     * A null folder means the top level and stores "" as the selected id. That empty id is what
     * onBackPressed reads as "nothing selected".
     */
    fun setCurrentFolder(folder: RemoteFolder?) {
        controller?.selectedFolderId = folder?.guidFolder ?: ""

        // && binds tighter than ||, so the header is hidden for null or for a tree root that is
        // not a virtual root. A virtual root still gets the back row.
        if (folder == null || folder.isTreeRoot && !folder.isVirtualRoot) {
            binding.rlBackNavigate.visibility = View.GONE
            binding.tvCurrentFolder.text = ""
        } else {
            // Display a folder path header
            binding.tvCurrentFolder.text = folder.name
            binding.rlBackNavigate.visibility = View.VISIBLE
            // A new listener is built for each folder, so a tap on the back row always knows which
            // folder it started from.
            binding.rlBackNavigate.setOnClickListener(RemoteFolderClickListener(this, folder))
        }

        // Update folder and service list
        updateFolderList(folder)
    }

    /**
     * Refreshes services through the controller, reports the selection or its clearing to the
     * remote manager, then fills the folder adapter.
     */
    fun updateFolderList(folder: RemoteFolder?) {
        controller?.refreshServices()

        if (folder != null) {
            remoteManager?.folderViewSelected(folder.guidFolder)
        } else {
            remoteManager?.folderViewClearedSelection()
        }

        // Update folder list
        var folders = folder?.subFolders
        // A folder whose subFolders is null falls back to the controller's root folders, as the
        // top level does.
        if (folders == null) {
            folders = controller!!.rootFolders
        }

        // A non-null but empty list leaves the adapter's previous contents on screen.
        if (!folders.isEmpty()) {
            val folderAdapter = binding.rvFolders.adapter as FolderAdapter

            folderAdapter.folders.clear()
            folderAdapter.folders.addAll(folders)
            folderAdapter.notifyDataSetChanged()
            binding.rvFolders.scheduleLayoutAnimation()
        }
    }
    /**
     * applyFilter must set filterApplies on each service before the loop reads it. With five
     * services and two marked, the adapter ends up holding those two.
     */
    fun updateServiceList(services: List<RemoteService>) {

        controller?.applyFilter(services, filterState)

        val filteredServices = ArrayList<RemoteService>()
        for (service in services) {
            if (service.filterApplies) {
                filteredServices.add(service)
            }
        }

        val serviceAdapter = binding.rvServices.adapter as ServiceAdapter

        // The adapter's own list is cleared and refilled in place rather than replaced.
        serviceAdapter.services.clear()
        serviceAdapter.services.addAll(filteredServices)
        serviceAdapter.notifyDataSetChanged()

        controller?.updateStatusText()
    }


    override fun onServiceClick(service: RemoteService, view: View) {
        val dialog = ConnectDialog(this, service, this)
        dialog.show()
    }

    /**
     * The id set here stays only until onResume clears it when this screen returns.
     */
    override fun onServiceSessionInfo(service: RemoteService) {
        controller?.selectedServiceId = service.guidService

        val intent = Intent(this, SessionInfoActivity::class.java)
        intent.putExtra("remote_service_guid", service.name)
        intent.putExtra("remote_service_name", service.stateData)
        startActivity(intent)
    }

    /**
     * Called from the filter popup once a status icon is chosen. It needs the menu to exist,
     * because ivStatusFilterIcon is only set in onCreateOptionsMenu.
     */
    override fun onIconSelected(iconId: Int) {
        ivStatusFilterIcon.background = ContextCompat.getDrawable(this, iconId)
        // serviceListLive must already hold a list. The cast and !! throw if it is still empty.
        updateServiceList((controller?.serviceListLive?.value as ArrayList<RemoteService>?)!!)
    }

    /**
     * With a network, the manager list is swapped for the loading view before the connect request.
     * Without one, only the network error dialog appears and the layouts stay as they are.
     */
    override fun onServiceConnect(service: RemoteService) {
        // Connect to the service
        if (AppUtils.isNetworkConnected(this)) {
            binding.rlRemoteManager.visibility = View.GONE
            binding.rlLoading.visibility = View.VISIBLE
            remoteManager?.connectRemoteService(service.guidService)
        } else {
            alertHelper.showNetworkError()
            return
        }
    }

    override fun onBackPressed() {
        val selectedFolderId = controller?.selectedFolderId
        // A selected folder makes back move up one level. At the top level, back asks whether to
        // quit instead.
        if (selectedFolderId?.isNotBlank() ?: false) {
            // Navigate back one level
            val folder: RemoteFolder?
            synchronized(controller?.rootFolders!!) {
                // The search runs while holding the lock of the rootFolders list, so it does not
                // interleave with other code that locks the same list.
                folder = controller!!.findFolder(controller!!.rootFolders, selectedFolderId)
            }

            // If the selected id is no longer found in the tree, the back press does nothing.
            if (folder != null) {
                // Navigate to the parent folder
                navigateUp(folder)
            }

        } else {
            val msgBox = AlertDialog.Builder(this)
            msgBox.setTitle(R.string.rm_quit_dialog_title)
            msgBox.setMessage(R.string.rm_quit_dialog)
            msgBox.setPositiveButton(android.R.string.ok, DisconnectClickListener(this))
            msgBox.setNegativeButton(android.R.string.cancel, null)
            msgBox.show()
        }
    }

    /**
     * The binding comes first because SnackbarHelper and the adapters use its views. The adapters
     * are attached before the observers are registered, since the update methods cast them.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)


        // Create GUI components.
        binding =
            DataBindingUtil.setContentView(this, R.layout.activity_remote_manager)
        controller = RemoteBrowser(this)
        filterPopup =  FilterPopup(this, this.filterState, this)
        alertHelper = SessionDialogs(this, this)
        snackHelper = SnackbarHelper(binding.rlRemoteManager, this)

        binding.rvFolders.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        binding.rvServices.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)

        // Remove change animation.
        binding.rvServices.itemAnimator?.changeDuration = 0
        // Nested scrolling is turned off for the service list, which sits inside svServices.
        binding.rvServices.isNestedScrollingEnabled = false


        // Folder and service lists
        binding.rvFolders.adapter = FolderAdapter(this)
        // Stable ids let the list keep row identity across the full notifyDataSetChanged calls in
        // updateServiceList.
        binding.rvServices.adapter = ServiceAdapter(this, this).apply { setHasStableIds(true) }


        // Setup controller callbacks
        controller?.folderListLive?.observe(this, FolderListObserver(this))
        controller?.serviceListLive?.observe(this, RemoteServicesObserver(this))
        controller?.titleLive?.observe(this, LiveDataObserver(0, this))
        controller?.statusLive?.observe(this, LiveDataObserver(1, this))

        controller?.connectLive?.observe(this, RemoteConnectObserver(this))



        // Add a touch listener which makes sure that all touch events cannot go through the [horizontalScrollView]
        val hsv : HorizontalScrollView = binding.hsvTableHeader
        hsv.isHorizontalScrollBarEnabled = false
        // TouchConsumer returns true for every event, so the header never scrolls by hand. It
        // moves only when HorizontalScrollSyncListener follows svServices.
        hsv.setOnTouchListener(TouchConsumer())

        val headerScrollListener = HorizontalScrollSyncListener(binding.hsvTableHeader)
        binding.svServices.listeners.add(headerScrollListener)

        // Set up orientation changes
        applyOrientation(resources.configuration.orientation)


        // Bind Session service.
        val intent = Intent(this, SessionService::class.java)
        // BIND_AUTO_CREATE starts the service if needed. The connection arrives later through
        // onServiceConnected, so remoteManager is still null when onCreate returns.
        bindService(intent, this, Context.BIND_AUTO_CREATE)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        val inflater = menuInflater
        inflater.inflate(R.menu.remote_manager_menu, menu)


        // Set up a search filter
        val item = menu.findItem(R.id.search)
        val searchView = item.actionView as SearchView


        // The icon is created here, not in onCreate, so onIconSelected depends on the menu already
        // being built.
        ivStatusFilterIcon = ImageView(this)
        ivStatusFilterIcon.background = ContextCompat.getDrawable(this, R.drawable.ic_outline)
        // The popup opens under the icon, shifted down by 30 pixels.
        ivStatusFilterIcon.setOnClickListener { view ->
            filterPopup!!.showAsDropDown(view, 0, 30)
        }

        // Add the icon to the search field
        val searchBar = searchView.getChildAt(0) as LinearLayout
        // The icon goes in at index 0, ahead of the search field, and the code assumes the
        // SearchView's first child is a LinearLayout.
        searchBar.addView(ivStatusFilterIcon,0)
        searchBar.gravity = Gravity.CENTER_VERTICAL
        searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String): Boolean {
                // Returning false leaves a submitted query to the SearchView's default handling.
                // Filtering already happens as the text changes.
                return false
            }

            override fun onQueryTextChange(newText: String): Boolean {
                // searchQuery is stored before updateServiceList so the local filter sees the new
                // text.
                filterState.searchQuery = newText
                // The text goes both to the remote manager and, through filterState, to the local
                // filter below.
                remoteManager?.applyFilter(newText)

                updateServiceList((controller?.serviceListLive?.value as ArrayList<RemoteService>?)!!)
                return true
            }
        })


        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        if (id == R.id.refresh) {
            remoteManager?.reloadCurrentView()
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onResume() {
        super.onResume()
        // Clears the service selection that onServiceSessionInfo set before leaving this screen.
        controller?.selectedServiceId = ""
    }

    /**
     * The cast throws if the binder is not a SessionBinder.
     */
    override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
        // Grab RM obj.

        serviceBinder = service as SessionBinder
        this.remoteManager = serviceBinder?.service?.remoteManager
        // The delegate is set before notifyUILoaded, so updates sent in answer already reach the
        // controller.
        remoteManager?.setDelegate(controller)

        // Notifiy RM that UI elements loaded, and we are ready for updates.
        remoteManager?.notifyUILoaded()
    }

    override fun onServiceDisconnected(name: ComponentName?) {

    }

    /**
     * The delegate is cleared before unbinding, so the remote manager stops calling this screen's
     * controller.
     */
    override fun onDestroy() {
        // The remote manager lets go of this screen's controller, and the service of this screen.
        remoteManager?.setDelegate(null)
        unbindService(this)
        super.onDestroy()
    }

    /**
     * For a tree root the parent stays null, so setCurrentFolder returns to the top level.
     * Otherwise the parent is looked up by guidParentFolder.
     */
    fun navigateUp(folder: RemoteFolder) {
        var parentFolder: RemoteFolder? = null
        if (!folder.isTreeRoot) {
            parentFolder = controller!!.findParentFolder(folder.guidParentFolder)
        }

        setCurrentFolder(parentFolder)
    }

    /**
     * Only portrait and landscape are handled; any other value leaves the layout as it was.
     */
    fun applyOrientation(orientation: Int){
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            binding.llRemoteManager.orientation = LinearLayout.VERTICAL
            binding.separator.visibility = View.GONE

        } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            binding.llRemoteManager.orientation = LinearLayout.HORIZONTAL
            binding.separator.visibility = View.VISIBLE
        }
    }

    override fun onSessionConnectionInfo(status: Int) {
        println("onSessionConnectionStateChanged")
    }
    override fun onChangedAccessControl(milliRemaining: Int, permissions: Int) {
    }

    override fun onJoinInfoReceived(count: Int, udpOnly: Boolean, displayScraperFlags: Long) {
    }

    override fun onPointerCaptureChanged(hasCapture: Boolean) {
    }

    override fun onPasswordEntered(password: String) {
    }

    override fun onSessionClientJoined(client: SessionClient?) {
    }

    override fun onSessionClientUpdated(client: SessionClient?) {
    }

    override fun onSessionClientLeft(cid: Int) {
    }

    override fun onSessionConnectionStateChanged(status: Int) {
        // A repeated status is dropped. The check runs on the UI thread, where connectionState is
        // written, so two callbacks with the same status cannot both pass it.
        this.runOnUiThread {
            if(connectionState == status){
                return@runOnUiThread
            }

            // Only status 2 posts ShowRemoteUiRunnable. The statuses 1, 2, 2 post it once, because
            // the second 2 is dropped by the check above.
            if (status == 2) {
                this.runOnUiThread(ShowRemoteUiRunnable(this))
            }

            connectionState = status
        }
    }

    override fun onSessionCreated(status: Int) {
        println("onSessionConnectionStateChanged")
    }

    override fun onSessionDisplayError(error: DisplayError) {
        this.runOnUiThread {
            alertHelper.showDisplayError(error)
        }
    }

    override fun onSessionError(err: Int, serviceStatus: Int, message: String?) {
        this.runOnUiThread {
            // Always passes false as the last argument to showJoinFailed.
            alertHelper.showJoinFailed(err, serviceStatus, false)
        }
    }

    override fun onSessionJoined() {
        this.runOnUiThread {
            // A joined session opens RemoteSessionActivity on the UI thread.
            val intent = Intent(this, RemoteSessionActivity::class.java)
            startActivity(intent)
        }
    }

    override fun onSessionModulePermissionUpdated(enabledModules: EnabledModules?) {
    }

    override fun onSessionSessionError(status: Int, err: String?) {

    }

    override fun onSessionUserLoginError(err: Int, response: Int) {
    }

    override fun onSessionUserLoginSuccess(result: LoginResult?) {
    }

    override fun onFolderClick(folder: RemoteFolder) {
        setCurrentFolder(folder)
    }

    override fun onConfigurationChanged(newConfig: Configuration){
        super.onConfigurationChanged(newConfig)
        applyOrientation(newConfig.orientation)
    }

    override fun onServiceToggleFavorite(service: RemoteService) {

        // Toggle prefered state of service
        var message = ""
        // The branch is chosen from isFavorite at the time of the tap. The snackbar appears before
        // the remote manager is told to add or remove the service.
        if(service.isFavorite){
            // Remove service
            message = getString(R.string.rm_menu_remove_favorite_confirmed, service.name)
            snackHelper.showSnackbar(message, Snackbar.LENGTH_SHORT)

            remoteManager?.deleteServiceFromFavorites(service.guidService)
        } else {
            // Add to favorites
            message = getString(R.string.rm_menu_add_favorite_confirmed, service.name)
            snackHelper.showSnackbar(message, Snackbar.LENGTH_SHORT)

            remoteManager?.addServiceToFavorites(service.guidService)
        }

    }

    /**
     * Consumes every touch on the view it is attached to, so the touch never reaches that view's
     * own scrolling.
     */
    class TouchConsumer : View.OnTouchListener {
        override fun onTouch(v: View, event: MotionEvent): Boolean {
            return true
        }
    }
}
