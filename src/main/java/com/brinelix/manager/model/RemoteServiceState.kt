/*
 * Three flags for a remote service, each false by default.
 */
package com.brinelix.manager.model

data class RemoteServiceState(
    val found: Boolean = false,
    val online: Boolean = false,
    val inUse: Boolean = false
)
