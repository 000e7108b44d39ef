/*
 * Holds the selected session status and search text; status starts at ALL, the query starts empty,
 * and setStatus rejects null.
 */
package app.remote.session;

import kotlin.jvm.internal.Intrinsics;

public final class SessionFilter {
    public StatusFilter status = StatusFilter.ALL;

    public String searchQuery = "";

    public enum StatusFilter {
        ALL,
        ONLINE,
        OFFLINE
    }

    public final void setStatus(StatusFilter statusFilter) {
        Intrinsics.checkParameterIsNotNull(statusFilter, "<set-?>");
        this.status = statusFilter;
    }
}
