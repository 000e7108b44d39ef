package app.filter

import app.remote.session.SessionFilter
import app.remote.session.SessionStatus
import com.brinelix.manager.model.RemoteService

import java.util.Locale

class ServiceFilter {

    /**
     * Sets the service's filter flag from the search text and session status together; both must
     * match for the flag to be true.
     */
    fun applyFilter(selectedFolderGuid: String, service: RemoteService, filter: SessionFilter) {
        val search: String = filter.searchText

        // if we are in all services mode and the search key is empty then we show all remote services
        if (selectedFolderGuid == "{e65bee79-465d-43b1-ac1f-2932dd62f720}" && search.length == 0) {
            service.setFilterApplies(false)
            return
        }

        // check if the text of this remote service contains the search text
        val fullText: String =
            (service.getName() + "|" + service.getComment() + "|" + service.getInfo1() + "|" + service.getInfo2()
                    + "|" + service.getInfo3() + "|" + service.getInfo4() + "|" + service.getInfo5() + "|" + service.getInfo6()
                    + "|" + service.getInfo7() + "|" + service.getInfo8() + "|" + service.getInfo9() + "|" + service.getInfo10() + "|")
                .lowercase(Locale.getDefault())
        // An empty search is found at index 0, so the status check alone then decides.
        val searchTextFound: Boolean = fullText.indexOf(search, 0, false) != -1

        // check if session status is matching filter setting
        val sessionStatusMatches: Boolean
        when (filter.status) {
            SessionStatus.ANY -> sessionStatusMatches = true
            SessionStatus.ONLINE -> sessionStatusMatches = service.isOnline()
            // OFFLINE also rejects services that are in use, not only online ones.
            SessionStatus.OFFLINE -> sessionStatusMatches = !(service.isOnline() || service.isInUse())
            else -> throw NoWhenBranchMatchedException()
        }

        // filter results
        service.setFilterApplies(searchTextFound && sessionStatusMatches)
    }
}
