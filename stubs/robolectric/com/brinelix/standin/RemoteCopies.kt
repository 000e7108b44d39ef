// Stands in for the native engine, with EngineServer: the engine hands the remote manager's
// delegate fresh objects, as JNI would, so the server sends copies of what it holds.
@file:JvmName("RemoteCopies")

package com.brinelix.standin

import com.brinelix.manager.model.RemoteFolder
import com.brinelix.manager.model.RemoteService

fun copyOf(service: RemoteService): RemoteService =
    service.copy(sessions = ArrayList(service.sessions))

fun copyOf(folder: RemoteFolder): RemoteFolder = folder.copy(subFolders = ArrayList())
