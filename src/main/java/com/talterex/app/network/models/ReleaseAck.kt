package com.talterex.app.network.models

/**
 * Every field except error is required; error may be null.
 */
data class ReleaseAck(
    val version: Long,
    val adminActive: Boolean,
    val ownerActive: Boolean,
    val cleanupComplete: Boolean,
    val error: String?
)
