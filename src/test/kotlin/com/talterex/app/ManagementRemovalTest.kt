/*
 * Runs ManagementRemoval.attempt against a scripted ManagementRemovalGateway and reads the
 * ReleaseAck for four outcomes. The outcomes are: owner still present, admin gone after polling,
 * admin still present when polling runs out, and a failure during cleanup. The version 7 passed in
 * must come back as appliedVersion in every case.
 */
package com.talterex.app

import com.talterex.app.release.ManagementRemoval
import com.talterex.app.release.ManagementRemovalGateway
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class ManagementRemovalTest {
    /**
     * adminLeavesAfter counts how many checks after removeAdmin still see the admin. Trace with 2:
     * checks 0 and 1 return true, and the third check returns false.
     */
    private class Gateway(var owner: Boolean, var admin: Boolean, val adminLeavesAfter: Int = 0) : ManagementRemovalGateway {
        var cleared = false
        var removeAsked = false
        var checks = 0
        var failure: RuntimeException? = null
        /**
         * A set failure makes the first ownership check throw.
         */
        override fun ownerActive() = failure?.let { throw it } ?: owner
        override fun adminActive(): Boolean {
            // Checks made before removeAdmin neither count nor clear the admin.
            if (removeAsked && checks++ >= adminLeavesAfter) admin = false
            return admin
        }
        override fun removeAdmin() { removeAsked = true }
        override fun clearOwnOwnerPolicies() { cleared = true }
    }

    private fun attempt(gateway: Gateway): Pair<com.talterex.app.network.models.ReleaseAck, Int> {
        var waits = 0
        // The wait lambda only counts calls, so the number of polls can be read back with no real
        // delay.
        val ack = runBlocking { ManagementRemoval.attempt(gateway, 7, wait = { waits++ }) }
        assertEquals(7, ack.appliedVersion)
        return ack to waits
    }

    @Test
    fun outcomesOfRemoval() {
        // An owner gets its own policies cleared but removeAdmin is never asked, and the ack
        // reports a handover.
        val owner = Gateway(owner = true, admin = true)
        val (ownerAck, _) = attempt(owner)
        assertTrue(owner.cleared)
        assertFalse(owner.removeAsked)
        assertTrue(ownerAck.deviceOwnerRemaining)
        assertFalse(ownerAck.cleanupCompleted)
        assertEquals("device_owner_handover_required", ownerAck.detail)

        val (doneAck, waits) = attempt(Gateway(owner = false, admin = true, adminLeavesAfter = 2))
        assertTrue(doneAck.cleanupCompleted)
        assertFalse(doneAck.deviceAdminRemaining)
        assertNull(doneAck.detail)
        // Two checks still see the admin, so the code waits twice before the third check finds it
        // gone.
        assertEquals(2, waits)

        val (pendingAck, allWaits) = attempt(Gateway(owner = false, admin = true, adminLeavesAfter = 100))
        // The admin never leaves, so polling stops after 20 waits and reports the removal as
        // pending.
        assertEquals(20, allWaits)
        assertTrue(pendingAck.deviceAdminRemaining)
        assertEquals("admin_removal_pending", pendingAck.detail)

        val (failedAck, _) = attempt(Gateway(owner = false, admin = true).apply { failure = IllegalStateException() })
        // When cleanup throws, both remaining flags stay true.
        assertTrue(failedAck.deviceAdminRemaining && failedAck.deviceOwnerRemaining)
        assertEquals("policy_cleanup_failed", failedAck.detail)
    }
}
