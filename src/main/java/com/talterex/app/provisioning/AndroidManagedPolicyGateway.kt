/*
 * Implements ManagedPolicyGateway by forwarding each call to DevicePolicyManager under the app's
 * device-admin component, plus a PackageManager scan for suspended apps. The policy manager is
 * looked up once; isDeviceOwner tolerates its absence and returns false, while the other policy
 * members go through manager, which throws IllegalArgumentException when it is null. Both kinds of
 * restriction are turned into UserManager keys by the two platformKey overloads, so reads and
 * writes of a restriction share one mapping.
 */
package com.talterex.app.provisioning

import android.app.admin.DevicePolicyManager
import android.content.Context
import android.content.pm.ApplicationInfo
import android.os.UserManager
import com.talterex.app.TalteRexDeviceAdminReceiver
import com.talterex.app.util.Prefs

class AndroidManagedPolicyGateway(context: Context) : ManagedPolicyGateway {
    private val app = context.applicationContext
    private val policyManager = app.getSystemService(DevicePolicyManager::class.java)
    private val admin = TalteRexDeviceAdminReceiver.getComponentName(app)
    override val packageName: String = app.packageName

    private val manager: DevicePolicyManager
        get() = requireNotNull(policyManager) { "Device management service unavailable" }

    /**
     * Reports false whenever Prefs.managementStopped is true, even if the platform still lists
     * this package as device owner, so the controller then returns NotOwner without touching
     * policy.
     */
    override val isDeviceOwner: Boolean
        get() = !Prefs.managementStopped(app) && policyManager?.isDeviceOwnerApp(packageName) == true

    override fun lockTaskPackages(): Set<String> = manager.getLockTaskPackages(admin).toSet()

    override fun setLockTaskPackages(packages: Set<String>) {
        // Sorting hands the platform a deterministic order; the Set has already removed
        // duplicates.
        manager.setLockTaskPackages(admin, packages.sorted().toTypedArray())
    }

    override val isUninstallBlocked: Boolean
        get() = manager.isUninstallBlocked(admin, packageName)

    override fun blockUninstall() = manager.setUninstallBlocked(admin, packageName, true)

    /**
     * A restriction missing from the returned Bundle reads as false, so never-set and cleared
     * restrictions look the same.
     */
    override fun hasRestriction(restriction: ManagedRestriction): Boolean =
        manager.getUserRestrictions(admin).getBoolean(platformKey(restriction))

    override fun addRestriction(restriction: ManagedRestriction) {
        manager.addUserRestriction(admin, platformKey(restriction))
    }

    override var isCameraDisabled: Boolean
        get() = manager.getCameraDisabled(admin)
        set(disabled) = manager.setCameraDisabled(admin, disabled)

    override fun hasToggleableRestriction(restriction: ToggleableRestriction): Boolean =
        manager.getUserRestrictions(admin).getBoolean(platformKey(restriction))

    override fun setToggleableRestriction(restriction: ToggleableRestriction, enabled: Boolean) {
        // Turning a restriction off clears its key, since user restrictions are switched on by
        // adding the key, not by storing false.
        if (enabled) manager.addUserRestriction(admin, platformKey(restriction))
        else manager.clearUserRestriction(admin, platformKey(restriction))
    }

    /**
     * Scans every installed app for the suspended flag. A failing scan throws, which the
     * controller reports as a failure.
     */
    override fun suspendedPackages(): Set<String> =
        @Suppress("DEPRECATION")
        app.packageManager.getInstalledApplications(0)
            .filter { it.flags and ApplicationInfo.FLAG_SUSPENDED != 0 }
            .map { it.packageName }
            .toSet()

    override fun setPackagesSuspended(packages: Set<String>, suspend: Boolean) {
        // An empty set returns without making any platform call.
        if (packages.isEmpty()) return
        manager.setPackagesSuspended(admin, packages.toTypedArray(), suspend)
    }

    private fun platformKey(restriction: ManagedRestriction) = when (restriction) {
        ManagedRestriction.FACTORY_RESET -> UserManager.DISALLOW_FACTORY_RESET
        ManagedRestriction.SAFE_BOOT -> UserManager.DISALLOW_SAFE_BOOT
        ManagedRestriction.ADD_USER -> UserManager.DISALLOW_ADD_USER
        ManagedRestriction.DEBUGGING_FEATURES ->
            UserManager.DISALLOW_DEBUGGING_FEATURES
    }

    private fun platformKey(restriction: ToggleableRestriction) = when (restriction) {
        ToggleableRestriction.SMS -> UserManager.DISALLOW_SMS
        ToggleableRestriction.USB -> UserManager.DISALLOW_USB_FILE_TRANSFER
    }
}
