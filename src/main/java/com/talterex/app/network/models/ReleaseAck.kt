package com.talterex.app.network.models

/**
 * Every field except detail is required; detail may be null.
 */
data class ReleaseAck(
    val appliedVersion: Long,
    val deviceAdminRemaining: Boolean,
    val deviceOwnerRemaining: Boolean,
    val cleanupCompleted: Boolean,
    val detail: String?
)
