/*
 * Sends token, optional coordinates, optional release acknowledgement and a SIM-change flag.
 */
package com.talterex.app.network.models

data class SyncRequest(
    val fcmToken: String?,
    val lat: Double?,
    val lng: Double?,
    val releaseAck: ReleaseAck? = null,
    val simChanged: Boolean = false
)
