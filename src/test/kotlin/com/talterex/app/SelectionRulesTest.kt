/*
 * Unit checks of two pure decision rules with no Android runtime. ProvisioningModeSelector picks a
 * mode from an optional list of allowed modes. SimChangeDetector.changed compares a saved baseline
 * with the current SIM set.
 */
package com.talterex.app

import com.talterex.app.provisioning.ProvisioningModeDecision
import com.talterex.app.provisioning.ProvisioningModeSelector
import com.talterex.app.security.SimChangeDetector
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class SelectionRulesTest {
    @Test
    fun provisioningModeIsFullyManagedUnlessExcluded() {
        // Built with 1: a null list or any list containing 1 gives FullyManaged, while a list
        // without it, even an empty one, gives Unsupported.
        val selector = ProvisioningModeSelector(1)
        assertEquals(ProvisioningModeDecision.FullyManaged, selector.select(null))
        assertEquals(ProvisioningModeDecision.FullyManaged, selector.select(listOf(2, 1)))
        assertEquals(ProvisioningModeDecision.Unsupported, selector.select(listOf(2)))
        assertEquals(ProvisioningModeDecision.Unsupported, selector.select(emptyList()))
    }

    @Test
    fun simChangeNeedsABaselineAndAnyDifference() {
        // An empty baseline never reports a change. Otherwise a swap, a removal or an extra SIM
        // all count as a change.
        assertFalse(SimChangeDetector.changed(emptySet(), setOf("a")))
        assertFalse(SimChangeDetector.changed(setOf("a"), setOf("a")))
        assertTrue(SimChangeDetector.changed(setOf("a"), setOf("b")))
        assertTrue(SimChangeDetector.changed(setOf("a"), emptySet()))
        assertTrue(SimChangeDetector.changed(setOf("a"), setOf("a", "b")))
    }
}
