package app.filter

import app.remote.session.SessionFilter
import com.brinelix.manager.model.RemoteService

import java.util.Locale

class ServiceFilter {

    /**
     * Sets the service's filter flag from the search text and session status together; both must
     * match for the flag to be true.
     */
    fun applyFilter(selectedFolderGuid: String, service: RemoteService, filter: SessionFilter) {
        val search: String = filter.searchQuery

        // in the global search an empty search key shows no remote services: the search lists
        // only what matches a text
        if (selectedFolderGuid == "{e65bee79-465d-43b1-ac1f-2932dd62f720}" && search.length == 0) {
            service.filterApplies = false
            return
        }

        // check if the text of this remote service contains the search text
        val fullText: String =
            (service.name + "|" + service.comment + "|" + service.info1 + "|" + service.info2
                    + "|" + service.info3 + "|" + service.info4 + "|" + service.info5 + "|" + service.info6
                    + "|" + service.info7 + "|" + service.info8 + "|" + service.info9 + "|" + service.info10 + "|")
                .lowercase(Locale.getDefault())
        // Both sides are lowercased, so the search ignores case. An empty search is found at
        // index 0, so the status check alone then decides.
        val searchTextFound: Boolean = fullText.indexOf(search.lowercase(Locale.getDefault()), 0, false) != -1

        // check if session status is matching filter setting
        val sessionStatusMatches: Boolean
        when (filter.status) {
            SessionFilter.StatusFilter.ALL -> sessionStatusMatches = true
            SessionFilter.StatusFilter.ONLINE -> sessionStatusMatches = service.isOnline
            // OFFLINE also rejects services that are in use, not only online ones.
            SessionFilter.StatusFilter.OFFLINE -> sessionStatusMatches = !(service.isOnline || service.isInUse)
            else -> throw NoWhenBranchMatchedException()
        }

        // filter results
        service.filterApplies = searchTextFound && sessionStatusMatches
    }
}
