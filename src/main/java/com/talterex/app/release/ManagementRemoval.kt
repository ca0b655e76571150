/*
 * Carries out management removal through a gateway and turns the outcome into a ReleaseAck stamped
 * with the given version. When the app is device owner it only clears its own policies and reports
 * that handover is required. Otherwise it removes the admin and polls until the admin is gone. The
 * wait between polls is a parameter that defaults to a 250 ms delay.
 */
package com.talterex.app.release

import com.talterex.app.network.models.ReleaseAck
import kotlin.coroutines.cancellation.CancellationException
import kotlinx.coroutines.delay

object ManagementRemoval {

    suspend fun attempt(
        gateway: ManagementRemovalGateway,
        version: Long,
        wait: suspend () -> Unit = { delay(250) },
    ): ReleaseAck = try {
        // This path never removes the owner itself, so the ack reports the owner remaining and
        // cleanup incomplete.
        if (gateway.ownerActive()) {
            gateway.clearOwnOwnerPolicies()
            ReleaseAck(
                appliedVersion = version,
                deviceAdminRemaining = gateway.adminActive(),
                deviceOwnerRemaining = true,
                cleanupCompleted = false,
                detail = "device_owner_handover_required",
            )
        } else {
            if (gateway.adminActive()) gateway.removeAdmin()
            var remaining = true
            // Polls at most 20 times; with the default 250 ms wait, that is up to about 5 seconds
            // before reporting pending.
            for (attempt in 0 until 20) {
                if (!gateway.adminActive()) {
                    remaining = false
                    break
                }
                wait()
            }
            if (remaining) {
                ReleaseAck(
                    appliedVersion = version,
                    deviceAdminRemaining = true,
                    deviceOwnerRemaining = false,
                    cleanupCompleted = false,
                    detail = "admin_removal_pending",
                )
            } else {
                ReleaseAck(
                    appliedVersion = version,
                    deviceAdminRemaining = false,
                    deviceOwnerRemaining = false,
                    cleanupCompleted = true,
                    detail = null,
                )
            }
        }
    } catch (e: CancellationException) {
        // Cancellation is rethrown so the coroutine stops instead of being reported as a cleanup
        // failure.
        throw e
    } catch (e: Exception) {
        // Any other failure reports both admin and owner as remaining, since how far cleanup got
        // is unknown.
        ReleaseAck(
            appliedVersion = version,
            deviceAdminRemaining = true,
            deviceOwnerRemaining = true,
            cleanupCompleted = false,
            detail = "policy_cleanup_failed",
        )
    }
}
