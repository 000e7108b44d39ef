/*
 * Holds one folder of a remote tree: it links to its parent by guidParentFolder, nests its
 * children in subFolders, and carries loading progress and display fields.
 */
package com.brinelix.manager.model

import android.graphics.drawable.Drawable

/**
 * copy() shares the same subFolders list and icon.
 */
data class RemoteFolder(
    var guidFolder : String = "",
    var name : String = "",
    var guidParentFolder : String = "",
    var serial : Int = 0,
    var isTreeRoot : Boolean = false,
    var isVirtualRoot : Boolean = false,
    var comment : String? = null,
    var folderInfo : String? = null,
    var isLoading : Boolean = false,
    var isLoadingCompleted : Boolean = false,
    var loadingPercent : Int = 0,
    var loadParam: String? = null,
    var position: Int = 0,
    var favoriteType: Int = 0,
    var icon: Drawable? = null,
    var subFolders: ArrayList<RemoteFolder> = ArrayList(),
)
