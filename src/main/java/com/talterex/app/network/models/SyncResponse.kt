/*
 * Sync result: success and lock flags are required, command version is nullable without default,
 * and the other fields default to null.
 */
package com.talterex.app.network.models

data class SyncResponse(
    val success: Boolean,
    val shouldBeLocked: Boolean,
    val commandVersion: Long?,
    val managementStatus: String? = null,
    val releaseVersion: Long? = null,
    val restrictions: DeviceRestrictions? = null,
    val blockedApps: List<String>? = null,
    val simGuard: SimGuardState? = null,
    val nextPaymentDueDate: String? = null
)
