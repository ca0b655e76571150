/*
 * Brings the device to the wanted owner policies through ManagedPolicyGateway and reports a
 * PolicyResult. Each of the three reconcile methods runs under one lock shared by all instances,
 * checks device ownership first, writes only values that differ from what the gateway reads back,
 * and then re-reads to verify. A SecurityException becomes ACCESS_DENIED and any other
 * RuntimeException PLATFORM_FAILURE, so callers receive a result rather than an exception.
 */
package com.talterex.app.provisioning

/** Idempotently reconciles owner-only policies. */
class ManagedPolicyController(private val gateway: ManagedPolicyGateway) {
    companion object {
        /**
         * Kept in the companion so separate controller instances, such as one per activity, still
         * serialize their read-modify-write sequences.
         */
        private val policyLock = Any()
    }

    fun reconcile(activated: Boolean): PolicyResult = synchronized(policyLock) {
        try {
            if (!gateway.isDeviceOwner) return PolicyResult.NotOwner
            val existing = gateway.lockTaskPackages()
            // Adds this package to the lock-task allow list while keeping entries already present;
            // for example {a} becomes {a, self}.
            if (gateway.packageName !in existing) {
                gateway.setLockTaskPackages(existing + gateway.packageName)
            }
            // Uninstall blocking and the ManagedRestriction set are applied only when activated,
            // and are never removed here when activated is false; verification then checks only
            // ownership and lock-task membership.
            if (activated) {
                if (!gateway.isUninstallBlocked) gateway.blockUninstall()
                ManagedRestriction.entries.forEach {
                    if (!gateway.hasRestriction(it)) gateway.addRestriction(it)
                }
            }
            val verified = gateway.isDeviceOwner && gateway.lockTaskPackages()
                .contains(gateway.packageName) && (!activated ||
                (gateway.isUninstallBlocked && ManagedRestriction.entries.all {
                gateway.hasRestriction(it) }))
            if (verified) PolicyResult.Applied else PolicyResult.Failed(
                PolicyFailure.VERIFICATION_FAILED,
            )
        } catch (_: SecurityException) {
            PolicyResult.Failed(PolicyFailure.ACCESS_DENIED)
        } catch (_: RuntimeException) {
            PolicyResult.Failed(PolicyFailure.PLATFORM_FAILURE)
        }
    }

    /** Applies and verifies the owner's camera/SMS/USB toggles, clearing any
     *  restriction no longer wanted. */
    fun reconcileDeviceControls(desired: DeviceControlState): PolicyResult =
        synchronized(policyLock) {
            try {
                if (!gateway.isDeviceOwner) return PolicyResult.NotOwner
                if (gateway.isCameraDisabled != desired.camera) {
                    gateway.isCameraDisabled = desired.camera
                }
                if (gateway.hasToggleableRestriction(ToggleableRestriction.SMS) !=
                    desired.sms
                ) gateway.setToggleableRestriction(ToggleableRestriction.SMS, desired.sms)
                if (gateway.hasToggleableRestriction(ToggleableRestriction.USB) !=
                    desired.usb
                ) gateway.setToggleableRestriction(ToggleableRestriction.USB, desired.usb)
                // All three values are read again, so a write the platform ignored without
                // throwing yields VERIFICATION_FAILED.
                val verified = gateway.isCameraDisabled == desired.camera &&
                    gateway.hasToggleableRestriction(ToggleableRestriction.SMS) == desired.sms &&
                    gateway.hasToggleableRestriction(ToggleableRestriction.USB) == desired.usb
                if (verified) PolicyResult.Applied else PolicyResult.Failed(
                    PolicyFailure.VERIFICATION_FAILED,
                )
            } catch (_: SecurityException) {
                PolicyResult.Failed(PolicyFailure.ACCESS_DENIED)
            } catch (_: RuntimeException) {
                PolicyResult.Failed(PolicyFailure.PLATFORM_FAILURE)
            }
        }

    /** Selective app blocking: suspends the given packages and unsuspends any
     *  others; returns verified only when the device reports exactly that set. */
    fun reconcileBlockedApps(desired: Set<String>): PolicyResult =
        synchronized(policyLock) {
            try {
                if (!gateway.isDeviceOwner) return PolicyResult.NotOwner
                val current = gateway.suspendedPackages()
                // Example: current {a, b} and desired {b, c} give toSuspend {c} and toUnsuspend
                // {a}, leaving b untouched.
                val toSuspend = desired - current
                val toUnsuspend = current - desired
                if (toUnsuspend.isNotEmpty()) gateway.setPackagesSuspended(toUnsuspend, false)
                if (toSuspend.isNotEmpty()) gateway.setPackagesSuspended(toSuspend, true)
                // The comparison is against every suspended installed app, so a package that stays
                // suspended despite the unsuspend call, or a desired name that is not installed,
                // makes verification fail.
                if (gateway.suspendedPackages() == desired) PolicyResult.Applied
                else PolicyResult.Failed(PolicyFailure.VERIFICATION_FAILED)
            } catch (_: SecurityException) {
                PolicyResult.Failed(PolicyFailure.ACCESS_DENIED)
            } catch (_: RuntimeException) {
                PolicyResult.Failed(PolicyFailure.PLATFORM_FAILURE)
            }
        }
}
