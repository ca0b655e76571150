/*
 * Tears down the app's managed state for a release at a given version and reports the result as a
 * ReleaseAck. It first gates on Prefs.beginRelease. It then stops local enforcement: the lock
 * screen, the location service, the SIM baseline and the scheduled alarm. Finally it hands a
 * DevicePolicyManager-backed gateway to ManagementRemoval, which decides whether to clear owner
 * policies or remove the admin.
 */
package com.talterex.app.release

import android.app.admin.DevicePolicyManager
import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.os.UserManager
import com.talterex.app.LockActivity
import com.talterex.app.TalteRexDeviceAdminReceiver
import com.talterex.app.alarm.EmiAlarmScheduler
import com.talterex.app.location.LocateForegroundService
import com.talterex.app.network.models.ReleaseAck
import com.talterex.app.util.Prefs

object ReleaseController {

    suspend fun removeManagement(
        context: Context,
        version: Long,
    ): ReleaseAck {
        // If beginRelease refuses, this returns the same failure ack that an exception would
        // produce, and no state is touched.
        if (!Prefs.beginRelease(context, version)) {
            return ReleaseAck(
                appliedVersion = version,
                deviceAdminRemaining = true,
                deviceOwnerRemaining = true,
                cleanupCompleted = false,
                detail = "policy_cleanup_failed",
            )
        }
        // Local teardown runs before any policy change, so it happens even when the owner path
        // ends with handover required.
        LockActivity.dismiss(context)
        context.stopService(Intent(context, LocateForegroundService::class.java))
        Prefs.clearSimBaseline(context)
        EmiAlarmScheduler.cancel(context)
        Prefs.setScheduledEmiAlarmDate(context, null)
        val dpm =
            context.getSystemService(Context.DEVICE_POLICY_SERVICE) as
                    DevicePolicyManager
        val admin = TalteRexDeviceAdminReceiver.getComponentName(context)
        // The gateway methods call DevicePolicyManager only when ManagementRemoval invokes them,
        // so which ones run depends on the owner check.
        return ManagementRemoval.attempt(
            object : ManagementRemovalGateway {

                override fun ownerActive(): Boolean =
                    dpm.isDeviceOwnerApp(context.packageName)

                override fun adminActive(): Boolean = dpm.isAdminActive(admin)

                override fun removeAdmin() {
                    dpm.removeActiveAdmin(admin)
                }

                override fun clearOwnOwnerPolicies() {
                    val ownPackage = context.packageName
                    // Keeps every other lock-task package and drops only this app's own package
                    // from the list.
                    dpm.setLockTaskPackages(
                        admin,
                        dpm.getLockTaskPackages(admin).filterNot { it == ownPackage }.toTypedArray(),
                    )
                    dpm.setUninstallBlocked(admin, ownPackage, false)
                    // Restrictions are cleared one by one; an exception from any of them, or from
                    // the camera call, skips the rest and ManagementRemoval reports
                    // policy_cleanup_failed.
                    listOf(
                        UserManager.DISALLOW_FACTORY_RESET,
                        UserManager.DISALLOW_SAFE_BOOT,
                        UserManager.DISALLOW_ADD_USER,
                        UserManager.DISALLOW_DEBUGGING_FEATURES,
                    ).forEach { dpm.clearUserRestriction(admin, it) }
                    dpm.setCameraDisabled(admin, false)
                    dpm.clearUserRestriction(admin, UserManager.DISALLOW_SMS)
                    dpm.clearUserRestriction(admin, UserManager.DISALLOW_USB_FILE_TRANSFER)
                    // Only this step catches its own errors, so a failure here still yields the
                    // handover ack rather than the failure ack.
                    try {
                        val suspended = context.packageManager.getInstalledApplications(0)
                            .filter {
                                // Collects every installed app currently flagged as suspended;
                                // when there are none, setPackagesSuspended is skipped.
                                it.flags and ApplicationInfo.FLAG_SUSPENDED != 0
                            }
                            .map { it.packageName }
                        if (suspended.isNotEmpty()) {
                            dpm.setPackagesSuspended(admin, suspended.toTypedArray(), false)
                        }
                    } catch (e: RuntimeException) {
                        // Unsuspending is best effort; the release goes on regardless.
                    }
                }
            },
            version,
        )
    }
}
