/*
 * Shows the sessions of one remote service in a vertical list. The session text arrives as an
 * Intent extra, and parseSessions turns it into RemoteSessionInfo entries in the sessions field.
 * That list is then copied into the SessionAdapter's own sessions list before the adapter is
 * notified. onCreate must run first, because onNewIntent parses again into the same field and
 * casts the adapter that onCreate installed.
 */
package com.brinelix.activities

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.MutableLiveData
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ui.binding.ActivitySessionInfoBinding
import com.brinelix.manager.model.LocalizationString
import com.brinelix.manager.model.RemoteFolder
import com.brinelix.manager.model.RemoteService
import app.remote.session.RemoteSessionInfo
import app.dialog.SessionAdapter
import com.openscape.oswebcollab.R

class SessionInfoActivity : AppCompatActivity() {
    private lateinit var binding: ActivitySessionInfoBinding
    /**
     * Rebuilt by each parseSessions call; the adapter holds a copy, so changing this list alone
     * does not change the screen.
     */
    private val sessions = ArrayList<RemoteSessionInfo>()

    // Parses "key=value" lines and builds one entry per value of a key containing "ID".
    private fun parseSessions(sessionsStr: String){
        // Cleared so that a later intent replaces the sessions rather than appending to them.
        sessions.clear()
        // If a key appears twice, the later line's value wins.
        val sessionMap = sessionsStr.split("\n").associate {
            // Only the text between the first and second '=' becomes the value, and only the value
            // is trimmed, so a space before '=' makes the lookups below miss. A line with no '='
            // maps to an empty value, so empty input gives one blank key and no sessions.
            val parts = it.split("=")
            if(parts.size > 1){
                parts[0] to parts[1].trim()
            }else{
                parts[0] to ""
            }
        }
        // Matching is case-sensitive and may occur anywhere in the key: "Session[2].ID=2" yields
        // id "2", which must equal the bracket index for the field lookups below to find anything.
        val sessionIds = sessionMap.filter {
            it.key.contains("ID")
        }.map {
            it.value
        }.toMutableList()

        // Ids are sorted as strings, so "10" comes before "2".
        if (sessionIds.size > 1){
            sessionIds.sort()
        }

        for (id in sessionIds) {
            val session = RemoteSessionInfo()
            session.sessionId = id
            val userDisplayName = sessionMap["Session[$id].UserDisplayName"] ?: ""
            val userDomain = sessionMap["Session[$id].Userdomain"] ?: ""
            val user = sessionMap["Session[$id].Username"] ?: ""
            var userName = if(userDomain.isNotEmpty()){
                "$userDomain\\$user"
            }else{
                user
            }
            userName = if(userDisplayName.isNotEmpty()){
                "$userDisplayName ($userName)"
            }else{
                userName
            }
            session.user = if(userName.isEmpty()) user else userName
            // Missing fields become empty strings, not null.
            session.type =  sessionMap["Session[$id].Type"] ?: ""
            session.status =  sessionMap["Session[$id].State"] ?: ""
            session.clientName = sessionMap["Session[$id].ClientName"] ?: ""
            sessions.add(session)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DataBindingUtil.setContentView(this, R.layout.activity_session_info)
        // The title uses the remote_service_guid extra, and the session text comes from the
        // remote_service_name extra.
        val serviceName = intent.getStringExtra("remote_service_guid")
        val serviceSessionsStr = intent.getStringExtra("remote_service_name")
        supportActionBar?.let {
            it.setDisplayHomeAsUpEnabled(true)
            it.title = getString(R.string.session_info, serviceName)
        }

        val map = HashMap<String,Int>()
        map["RM_TV_ROOT"] = R.string.folder_root
        map["RM_TV_GLOBALSEARCH"] = R.string.folder_global_search
        map["RM_TV_LASTUSED"] = R.string.folder_last_used
        map["RM_TV_FAVORITES"] = R.string.folder_favorite
        map["RM_STATUS_RETRIEVINGDATA"] = R.string.status_retrieving_data
        map["RM_STATUS_LISTRETRIEVED"] = R.string.status_list_retrieved
        map["RM_STATUS_RECEIVING"] = R.string.status_receiving
        map["RM_SERVICE_STATECOUNT"] = R.string.service_state_count
        map["RM_MNU_EDITSERVICE"] = R.string.menu_edit_service
        map["RM_MNU_DELETESERVICE"] = R.string.menu_delete_service
        map["RM_TITLE_FOLDER"] = R.string.folder_state_count
        val localizationStrings = ArrayList<LocalizationString>()
        val sessionLocalizationStrings = ArrayList<LocalizationString>()
        val liveDataLocalizationStrings = MutableLiveData<ArrayList<LocalizationString>>()
        val liveDataSessionLocalizationStrings = MutableLiveData<ArrayList<LocalizationString>>()
        val liveDataFolderList = MutableLiveData<ArrayList<RemoteFolder>>()
        val liveDataServiceList = MutableLiveData<ArrayList<RemoteService>>()
        val liveDataFilterServiceList = MutableLiveData<ArrayList<RemoteService>>()
        liveDataLocalizationStrings.value = ArrayList()
        liveDataSessionLocalizationStrings.value = ArrayList()
        // The !! throws if the remote_service_name extra is absent, so onCreate does not finish.
        parseSessions(serviceSessionsStr!!)
        binding.rvSessionInfo.also {
            it.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
            // The adapter gets its own copy of the parsed list.
            it.adapter = SessionAdapter(this@SessionInfoActivity).apply {
                this.sessions.clear()
                this.sessions.addAll(this@SessionInfoActivity.sessions)
                notifyDataSetChanged()
            }
            it.isNestedScrollingEnabled = false
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        val serviceName = intent.getStringExtra("remote_service_guid")
        val serviceSessionsStr = intent.getStringExtra("remote_service_name")
        supportActionBar?.let {
            it.title = getString(R.string.session_info, serviceName)
        }
        parseSessions(serviceSessionsStr!!)
        // The cast relies on onCreate having set a SessionAdapter; only the title is updated here,
        // and up navigation stays as onCreate set it.
        val adapter = binding.rvSessionInfo.adapter as SessionAdapter
        adapter.sessions.clear()
        adapter.sessions.addAll(this@SessionInfoActivity.sessions)
        adapter.notifyDataSetChanged()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // The up arrow closes the activity, but super is still called and its result is
            // returned.
            android.R.id.home -> {
                finish()
            }
        }
        return super.onOptionsItemSelected(item)
    }
}
