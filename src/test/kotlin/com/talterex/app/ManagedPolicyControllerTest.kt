/*
 * Checks ManagedPolicyController against an in-memory ManagedPolicyGateway that records lock-task
 * packages, restrictions, toggles and package suspensions. Each test sets switches on that gateway
 * (isDeviceOwner, failure, ignoreWrites, starting suspensions) to push the controller down one
 * path. It then compares both the returned PolicyResult and what the gateway holds afterwards.
 * Because ignoreWrites drops writes while reads still answer, it shows whether the controller
 * reads its writes back.
 */
package com.talterex.app

import com.talterex.app.provisioning.DeviceControlState
import com.talterex.app.provisioning.ManagedPolicyController
import com.talterex.app.provisioning.ManagedPolicyGateway
import com.talterex.app.provisioning.ManagedRestriction
import com.talterex.app.provisioning.PolicyFailure
import com.talterex.app.provisioning.PolicyResult
import com.talterex.app.provisioning.ToggleableRestriction
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test

class ManagedPolicyControllerTest {
    /**
     * isDeviceOwner defaults to true so reconcile gets past the owner check; only the NotOwner
     * case turns it off.
     */
    private class Gateway(override var isDeviceOwner: Boolean = true) : ManagedPolicyGateway {
        override val packageName = "com.talterex.app"
        /**
         * Starts with another package already listed, so the tests can tell a merge from an
         * overwrite of the lock-task list.
         */
        var lockTask = setOf("com.other")
        /**
         * When set, only lockTaskPackages and setToggleableRestriction throw it; every other
         * gateway call ignores it.
         */
        var failure: RuntimeException? = null
        /**
         * Makes the lock-task, uninstall, restriction and camera writers drop their writes while
         * the readers keep answering. setToggleableRestriction and setPackagesSuspended do not
         * check it.
         */
        var ignoreWrites = false
        val restrictions = mutableSetOf<ManagedRestriction>()
        val toggles = mutableSetOf<ToggleableRestriction>()
        var suspended = mutableSetOf<String>()
        /**
         * Logs every setPackagesSuspended call in order as (packages, suspend), so a test can
         * check both the diff sent and that nothing was sent.
         */
        val suspendCalls = mutableListOf<Pair<Set<String>, Boolean>>()
        override var isUninstallBlocked = false
        override var isCameraDisabled = false
            set(value) { if (!ignoreWrites) field = value }

        /**
         * Throws the configured failure if there is one, otherwise returns the current list.
         */
        override fun lockTaskPackages(): Set<String> = failure?.let { throw it } ?: lockTask
        override fun setLockTaskPackages(packages: Set<String>) { if (!ignoreWrites) lockTask = packages }
        override fun blockUninstall() { if (!ignoreWrites) isUninstallBlocked = true }
        override fun hasRestriction(restriction: ManagedRestriction) = restriction in restrictions
        override fun addRestriction(restriction: ManagedRestriction) { if (!ignoreWrites) restrictions += restriction }
        override fun hasToggleableRestriction(restriction: ToggleableRestriction) = restriction in toggles
        override fun setToggleableRestriction(restriction: ToggleableRestriction, enabled: Boolean) {
            failure?.let { throw it }
            if (enabled) toggles += restriction else toggles -= restriction
        }
        /**
         * toSet hands out a snapshot, so later suspend calls do not change a set the controller
         * already holds.
         */
        override fun suspendedPackages(): Set<String> = suspended.toSet()
        override fun setPackagesSuspended(packages: Set<String>, suspend: Boolean) {
            suspendCalls += packages to suspend
            if (suspend) suspended += packages else suspended -= packages
        }
    }

    @Test
    fun reconcileKeepsOtherLockTaskAppsAndAddsOwnerPoliciesWhenActivated() {
        val gateway = Gateway()
        val controller = ManagedPolicyController(gateway)
        // With false the package joins lock task beside com.other, but uninstall stays unblocked.
        assertEquals(PolicyResult.Applied, controller.reconcile(false))
        assertEquals(setOf("com.other", "com.talterex.app"), gateway.lockTask)
        assertFalse(gateway.isUninstallBlocked)
        assertEquals(PolicyResult.Applied, controller.reconcile(true))
        // With true every ManagedRestriction entry ends up added.
        assertEquals(ManagedRestriction.entries.toSet(), gateway.restrictions)
    }

    @Test
    fun failuresAreMappedAndNeverThrown() {
        // Without ownership the result is NotOwner rather than an exception.
        assertEquals(PolicyResult.NotOwner, ManagedPolicyController(Gateway(isDeviceOwner = false)).reconcile(true))
        val denied = Gateway().apply { failure = SecurityException() }
        // A SecurityException raised by the gateway maps to ACCESS_DENIED.
        assertEquals(PolicyResult.Failed(PolicyFailure.ACCESS_DENIED), ManagedPolicyController(denied).reconcile(true))
        val broken = Gateway().apply { failure = IllegalStateException() }
        // Any other RuntimeException, here IllegalStateException, maps to PLATFORM_FAILURE.
        assertEquals(
            PolicyResult.Failed(PolicyFailure.PLATFORM_FAILURE),
            ManagedPolicyController(broken).reconcileDeviceControls(DeviceControlState(sms = true)),
        )
        val ignoring = ManagedPolicyController(Gateway().apply { ignoreWrites = true })
        // Writes vanish but reads still answer, so the read-back check reports
        // VERIFICATION_FAILED.
        assertEquals(PolicyResult.Failed(PolicyFailure.VERIFICATION_FAILED), ignoring.reconcile(true))
        assertEquals(
            PolicyResult.Failed(PolicyFailure.VERIFICATION_FAILED),
            ignoring.reconcileDeviceControls(DeviceControlState(camera = true)),
        )
    }

    @Test
    fun blockedAppsSuspendWantedAndLiftTheRest() {
        val gateway = Gateway().apply { suspended = mutableSetOf("a", "b") }
        // Trace: suspended {a,b}, wanted {b,c}. a is lifted, c is suspended and b is left alone.
        assertEquals(PolicyResult.Applied, ManagedPolicyController(gateway).reconcileBlockedApps(setOf("b", "c")))
        // Lifting comes before suspending, and only the difference is sent.
        assertEquals(listOf(setOf("a") to false, setOf("c") to true), gateway.suspendCalls)
        assertEquals(PolicyResult.Applied, ManagedPolicyController(gateway).reconcileBlockedApps(setOf("b", "c")))
        // The second run finds {b,c} already suspended and makes no call, so the log stays at 2.
        assertEquals(2, gateway.suspendCalls.size)
    }
}
