/*
 * Checks the version rules in Prefs. Push commands need a version above the stored one, synced
 * commands may repeat it, and beginRelease accepts only the stored version. Once release begins,
 * management stops: the lock clears and later commands are refused. It also checks that a stored
 * empty SIM baseline differs from having none.
 */
package com.talterex.app

import com.talterex.app.util.Prefs
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PrefsRulesTest {
    @Test
    fun pushVersionsMustBeNewerWhileSyncMayRepeatOne() {
        // Trace: with nothing stored, null and then 5 pass. A repeated 5 fails, and null fails
        // once a version exists. Sync accepts 5 again, rejects 4 and null, and accepts 7, which
        // raises the stored value to 7. A push of 6 therefore fails.
        assertTrue(Prefs.acceptPushCommandVersion(app, null))
        assertTrue(Prefs.acceptPushCommandVersion(app, 5))
        assertFalse(Prefs.acceptPushCommandVersion(app, 5))
        assertFalse(Prefs.acceptPushCommandVersion(app, null))
        assertTrue(Prefs.acceptSyncedCommandVersion(app, 5))
        assertFalse(Prefs.acceptSyncedCommandVersion(app, 4))
        assertFalse(Prefs.acceptSyncedCommandVersion(app, null))
        assertTrue(Prefs.acceptSyncedCommandVersion(app, 7))
        assertFalse(Prefs.acceptPushCommandVersion(app, 6))
    }

    @Test
    fun releaseStopsManagementForItsVersionOnly() {
        Prefs.acceptPushCommandVersion(app, 5)
        Prefs.setLocked(app, true)
        // Only the stored version 5 is accepted; 0 and 4 are refused and leave the lock on.
        assertFalse(Prefs.beginRelease(app, 0))
        assertFalse(Prefs.beginRelease(app, 4))
        assertTrue(Prefs.isLocked(app))

        assertTrue(Prefs.beginRelease(app, 5))
        assertTrue(Prefs.managementStopped(app))
        assertFalse(Prefs.isLocked(app))
        // Repeating the same release version is accepted, but 6 is not.
        assertTrue(Prefs.beginRelease(app, 5))
        assertFalse(Prefs.beginRelease(app, 6))

        // After management stops, setLocked has no effect, all commands are refused and
        // runIfManaged skips its block.
        Prefs.setLocked(app, true)
        assertFalse(Prefs.isLocked(app))
        assertFalse(Prefs.acceptPushCommandVersion(app, 9))
        assertFalse(Prefs.acceptSyncedCommandVersion(app, 9))
        var ran = false
        Prefs.runIfManaged(app) { ran = true }
        assertFalse(ran)
        // Stopped is not the same as released; markReleased sets that separately.
        assertFalse(Prefs.isReleased(app))
        Prefs.markReleased(app)
        assertTrue(Prefs.isReleased(app))
    }

    @Test
    fun simBaselineTellsEmptyFromNone() {
        assertNull(Prefs.getSimBaseline(app))
        Prefs.setSimBaseline(app, emptySet())
        assertEquals(emptySet<String>(), Prefs.getSimBaseline(app))
        Prefs.setSimBaseline(app, setOf("a", "b"))
        assertEquals(setOf("a", "b"), Prefs.getSimBaseline(app))
        Prefs.clearSimBaseline(app)
        assertNull(Prefs.getSimBaseline(app))
    }
}
