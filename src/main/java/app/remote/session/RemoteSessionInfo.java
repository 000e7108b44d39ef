/*
 * Holds one session's id, user, client name, remote host, status and type as mutable strings, with
 * value-style equals, hashCode and toString over all six fields. The bitmask constructor fills
 * each field whose bit is set with an empty string and rejects a null in any field left unmasked.
 * As a result, every constructed instance starts with six non-null strings.
 */
package app.remote.session;

import kotlin.jvm.internal.Intrinsics;

public final class RemoteSessionInfo {
    public String sessionId;

    public String user;

    public String clientName;

    public String remoteHost;

    public String status;

    public String type;

    public RemoteSessionInfo() {
        // 63 is 0x3F, with all six bits set, so every field starts empty.
        this(null, null, null, null, null, null, 63);
    }

    // Each set bit of defaults gives the matching field an empty string; an unset bit keeps the
    // passed value, and a null one fails the null check below.
    public RemoteSessionInfo(String sessionId, String user, String clientName, String remoteHost, String status, String type, int defaults) {
        // Example: defaults 5 sets bits 1 and 4, so sessionId and clientName become empty while
        // the other four fields keep their passed values.
        sessionId = (defaults & 1) != 0 ? "" : sessionId;
        user = (defaults & 2) != 0 ? "" : user;
        clientName = (defaults & 4) != 0 ? "" : clientName;
        remoteHost = (defaults & 8) != 0 ? "" : remoteHost;
        status = (defaults & 0x10) != 0 ? "" : status;
        type = (defaults & 0x20) != 0 ? "" : type;
        Intrinsics.checkParameterIsNotNull(sessionId, "id");
        Intrinsics.checkParameterIsNotNull(user, "user");
        Intrinsics.checkParameterIsNotNull(clientName, "clientName");
        Intrinsics.checkParameterIsNotNull(remoteHost, "remoteHost");
        Intrinsics.checkParameterIsNotNull(status, "status");
        Intrinsics.checkParameterIsNotNull(type, "type");
        this.sessionId = sessionId;
        this.user = user;
        this.clientName = clientName;
        this.remoteHost = remoteHost;
        this.status = status;
        this.type = type;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this != obj) {
            if (obj instanceof RemoteSessionInfo) {
                RemoteSessionInfo remoteSessionInfo = (RemoteSessionInfo) obj;
                // Intrinsics.areEqual treats two nulls as equal, so public fields set to null
                // later still compare without throwing.
                if (Intrinsics.areEqual(this.sessionId, remoteSessionInfo.sessionId) && Intrinsics.areEqual(this.user, remoteSessionInfo.user) && Intrinsics.areEqual(this.clientName, remoteSessionInfo.clientName) && Intrinsics.areEqual(this.remoteHost, remoteSessionInfo.remoteHost) && Intrinsics.areEqual(this.status, remoteSessionInfo.status) && Intrinsics.areEqual(this.type, remoteSessionInfo.type)) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        String str = this.sessionId;
        int typeHash = 0;
        // A 31-multiplier chain over the six fields in declaration order, with null counting as 0,
        // so it matches equals field for field. Because the fields are public and mutable,
        // changing one while the object is in a hash set or used as a map key changes its hash.
        int hashCode = (str != null ? str.hashCode() : 0) * 31;
        String str2 = this.user;
        int hashCode2 = (hashCode + (str2 != null ? str2.hashCode() : 0)) * 31;
        String str3 = this.clientName;
        int hashCode3 = (hashCode2 + (str3 != null ? str3.hashCode() : 0)) * 31;
        String str4 = this.remoteHost;
        int hashCode4 = (hashCode3 + (str4 != null ? str4.hashCode() : 0)) * 31;
        String str5 = this.status;
        int hashCode5 = (hashCode4 + (str5 != null ? str5.hashCode() : 0)) * 31;
        String str6 = this.type;
        if (str6 != null) {
            typeHash = str6.hashCode();
        }
        return hashCode5 + typeHash;
    }

    @Override
    public final String toString() {
        return "RemoteSessionInfo(id=" + this.sessionId + ", user=" + this.user + ", clientName=" + this.clientName + ", remoteHost=" + this.remoteHost + ", status=" + this.status + ", type=" + this.type + ")";
    }
}
