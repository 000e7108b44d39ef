/*
 * Holds one remote service's record as mutable properties, each with a default, so an empty
 * instance can be built and filled in field by field. Three read-only flags are computed on every
 * read rather than stored, so they follow later changes to favoriteType, isOnline or isInUse. As a
 * data class, equality, hashCode and copy cover only the constructor properties, and the derived
 * flags take no part. Each instance gets its own new sessions list by default.
 */
package com.brinelix.manager.model

import app.remote.session.RemoteSessionInfo

/**
 * Data class for all the remote services
 */
data class RemoteService (
    var guidService: String = "",
    var name: String = "",
    var iSerial: Int = 0,
    var guidParentFolder: String? = null,
    var serverInfo: String? = null,
    var lastOnline: Long = 0,
    var lastLogin: Long = 0,
    var lastLoginUser: String? = null,
    var guidLastLoginUser: String? = null,
    var isOnline: Boolean = false,
    var isInUse: Boolean = false,
    var onlineOnServer: String? = null,
    var stateData: String? = null,
    var clientVersion: String? = null,
    var protocolVersion: String? = null,
    var updateToVersion: String? = null,
    var filterApplies: Boolean = false,
    var autoupdateScheduled: Long = 0,
    var updateError: String? = null,
    var protocol: String? = null,
    var comment: String? = null,
    var info1: String? = null,
    var info2: String? = null,
    var info3: String? = null,
    var info4: String? = null,
    var info5: String? = null,
    var info6: String? = null,
    var info7: String? = null,
    var info8: String? = null,
    var info9: String? = null,
    var info10: String? = null,
    var rdpUsername: String? = null,
    var rdpPassword: String? = null,
    var isMapPorts: Boolean = false,
    var isMapPrinters: Boolean = false,
    var isMapDrives: Boolean = false,
    var isMapSmartcard: Boolean = false,
    var isTransmitDesktop: Boolean = false,
    var isConnectToConsole: Boolean = false,
    var favoriteType: Int = 0,
    var isWolPossible: Boolean = false,
    var sessions: ArrayList<RemoteSessionInfo> = ArrayList()
) {

    // favoriteType 3 marks a service that is both a favorite and last used
    val isFavorite: Boolean
        get() = (favoriteType == 1) || (favoriteType == 3)

    // Values 2 and 3 mean last used, so 3 sets both this flag and isFavorite. Any other value,
    // such as 0 or 4, leaves both flags false.
    val isLastUsed: Boolean
        get() = (favoriteType == 2) || (favoriteType == 3)

    // A service counts as offline only when both flags are false. One that is in use but not
    // marked online is still not offline.
    val isOffline: Boolean
        get() = !isInUse && !isOnline

    /**
     * Returns the properties as a string.
     */
    override fun toString(): String {
        // The template reads each property at call time, in constructor order. The sessions list
        // prints through each RemoteSessionInfo's own toString.
        return "RemoteService(guidService=$guidService, name=$name, iSerial=$iSerial, guidParentFolder=$guidParentFolder, serverInfo=$serverInfo, lastOnline=$lastOnline, lastLogin=$lastLogin, lastLoginUser=$lastLoginUser, guidLastLoginUser=$guidLastLoginUser, isOnline=$isOnline, isInUse=$isInUse, onlineOnServer=$onlineOnServer, stateData=$stateData, clientVersion=$clientVersion, protocolVersion=$protocolVersion, updateToVersion=$updateToVersion, filterApplies=$filterApplies, autoupdateScheduled=$autoupdateScheduled, updateError=$updateError, protocol=$protocol, comment=$comment, info1=$info1, info2=$info2, info3=$info3, info4=$info4, info5=$info5, info6=$info6, info7=$info7, info8=$info8, info9=$info9, info10=$info10, rdpUsername=$rdpUsername, rdpPassword=$rdpPassword, isMapPorts=$isMapPorts, isMapPrinters=$isMapPrinters, isMapDrives=$isMapDrives, isMapSmartcard=$isMapSmartcard, isTransmitDesktop=$isTransmitDesktop, isConnectToConsole=$isConnectToConsole, favoriteType=$favoriteType, isWolPossible=$isWolPossible, sessions=$sessions)"
    }
}
