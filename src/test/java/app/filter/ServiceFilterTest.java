/*
 * Checks ServiceFilter.applyFilter, which writes its verdict into the service's filterApplies flag
 * instead of returning it. A query must match the name, the comment or an info field, ignoring
 * case, and the status filter must match as well. Each call builds a fresh service and
 * SessionFilter, so no verdict carries over from one assertion to the next.
 */
package app.filter;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.remote.session.SessionFilter;
import com.brinelix.manager.model.RemoteService;

import org.junit.Test;

public class ServiceFilterTest {
    /**
     * An ordinary folder id, where an empty query matches every service; the global-search id
     * below behaves differently.
     */
    private static final String FOLDER = "{folder}";

    private static RemoteService service(boolean online, boolean inUse) {
        // The three searchable texts sit in different fields (name, comment, info7), so each query
        // hits exactly one of them.
        RemoteService s = new RemoteService();
        s.setName("Build-Server");
        s.setComment("rack 4");
        s.setInfo7("Berlin");
        s.setOnline(online);
        s.setInUse(inUse);
        return s;
    }

    private static boolean applies(String folder, RemoteService s, String query, SessionFilter.StatusFilter status) {
        SessionFilter filter = new SessionFilter();
        filter.searchQuery = query;
        filter.setStatus(status);
        // applyFilter returns nothing to check; the result is read back from the service's flag.
        new ServiceFilter().applyFilter(folder, s, filter);
        return s.getFilterApplies();
    }

    @Test
    public void textMatchesNameCommentAndInfosIgnoringCase() {
        assertTrue(applies(FOLDER, service(true, false), "build", SessionFilter.StatusFilter.ALL));
        assertTrue(applies(FOLDER, service(true, false), "RACK", SessionFilter.StatusFilter.ALL));
        assertTrue(applies(FOLDER, service(true, false), "berLin", SessionFilter.StatusFilter.ALL));
        // An empty query matches in an ordinary folder.
        assertTrue(applies(FOLDER, service(true, false), "", SessionFilter.StatusFilter.ALL));
        assertFalse(applies(FOLDER, service(true, false), "paris", SessionFilter.StatusFilter.ALL));
        // the global search shows nothing until a text is searched
        String globalSearch = "{e65bee79-465d-43b1-ac1f-2932dd62f720}";
        // In the global-search folder the same empty query matches nothing, while a text query
        // still matches.
        assertFalse(applies(globalSearch, service(true, false), "", SessionFilter.StatusFilter.ALL));
        assertTrue(applies(globalSearch, service(true, false), "build", SessionFilter.StatusFilter.ALL));
    }

    @Test
    public void statusOnlineAndOffline() {
        assertTrue(applies(FOLDER, service(true, false), "", SessionFilter.StatusFilter.ONLINE));
        // ONLINE passes only an online service; OFFLINE passes only a service that is neither
        // online nor in use.
        assertFalse(applies(FOLDER, service(false, false), "", SessionFilter.StatusFilter.ONLINE));
        assertTrue(applies(FOLDER, service(false, false), "", SessionFilter.StatusFilter.OFFLINE));
        assertFalse(applies(FOLDER, service(true, false), "", SessionFilter.StatusFilter.OFFLINE));
        // in use without being online still is not offline
        assertFalse(applies(FOLDER, service(false, true), "", SessionFilter.StatusFilter.OFFLINE));
        // text and status must both match
        assertFalse(applies(FOLDER, service(true, false), "paris", SessionFilter.StatusFilter.ONLINE));
    }
}
