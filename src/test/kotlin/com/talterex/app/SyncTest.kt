/*
 * End-to-end sync tests. Each case activates a device on TestServer and sets its server-side
 * fields. It then runs SyncWorker.runOnce through runSyncs and checks Prefs, platform policy
 * state, started activities and what the server recorded. Pushes, new tokens and boot go through
 * the real service and receiver, whose enqueued syncs runSyncs then executes. The test WorkManager
 * is installed before each case because every path enqueues work.
 */
package com.talterex.app

import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.os.UserManager
import android.telephony.SubscriptionManager
import android.view.View
import android.widget.TextView
import com.talterex.app.sync.SyncWorker
import com.talterex.app.util.Prefs
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSubscriptionManager.SubscriptionInfoBuilder

@RunWith(RobolectricTestRunner::class)
class SyncTest {
    /**
     * Getters fetch the app's admin component and UserManager on each use instead of holding them
     * in fields.
     */
    private val admin get() = TalteRexDeviceAdminReceiver.getComponentName(app)
    private val userManager get() = app.getSystemService(UserManager::class.java)

    @Before
    fun setUp() {
        // Installs the test WorkManager with a synchronous executor, which SyncWorker and runSyncs
        // need.
        initWorkManager()
    }

    private fun sync() {
        // runOnce only enqueues the work; runSyncs marks its constraints met and runs it.
        SyncWorker.runOnce(app)
        runSyncs()
    }

    /**
     * Replaces the active subscriptions; each ICCID gets slot index i and subscription id i + 1.
     */
    private fun insertSims(vararg iccIds: String) = shadowOf(app.getSystemService(SubscriptionManager::class.java))
        .setActiveSubscriptionInfos(*iccIds.mapIndexed { slot, id ->
            SubscriptionInfoBuilder.newBuilder().setId(slot + 1).setSimSlotIndex(slot).setIccId(id).buildSubscriptionInfo()
        }.toTypedArray())

    @Test
    fun syncAppliesLockStateByCommandVersion() {
        val device = TestServer.activatedDevice()
        makeAdmin()
        device.lock()
        sync()
        // A server lock sets the flag, locks the keyguard and starts LockActivity.
        assertTrue(Prefs.isLocked(app))
        assertTrue(keyguardLocked)
        assertEquals(LockActivity::class.java.name, nextStartedClass())

        device.unlock()
        sync()
        assertFalse(Prefs.isLocked(app))

        // A push at version 10 locked the phone; the server's older unlock (version 3) is ignored.
        push("command" to "LOCK", "commandVersion" to "10")
        device.unlock()
        sync()
        assertTrue(Prefs.isLocked(app))
    }

    @Test
    fun syncReconcilesOwnerControlsAndBlockedApps() {
        val device = TestServer.activatedDevice()
        makeOwner()
        shadowOf(app.packageManager).installPackage(PackageInfo().apply {
            packageName = "com.example.game"
            applicationInfo = ApplicationInfo().apply { packageName = "com.example.game" }
        })
        device.camera = true
        device.usb = true
        device.blockedApps = listOf("com.example.game")
        sync()
        assertTrue(policyManager.getCameraDisabled(admin))
        // The first sync applies camera and USB; sms was not asked for, so SMS stays allowed.
        assertTrue(userManager.hasUserRestriction(UserManager.DISALLOW_USB_FILE_TRANSFER))
        assertFalse(userManager.hasUserRestriction(UserManager.DISALLOW_SMS))
        assertTrue(policyManager.isPackageSuspended(admin, "com.example.game"))

        device.camera = false
        device.usb = false
        device.sms = true
        device.blockedApps = emptyList()
        sync()
        // With the flags flipped, every control follows the server, and an empty blocked list
        // lifts the suspension.
        assertFalse(policyManager.getCameraDisabled(admin))
        assertFalse(userManager.hasUserRestriction(UserManager.DISALLOW_USB_FILE_TRANSFER))
        assertTrue(userManager.hasUserRestriction(UserManager.DISALLOW_SMS))
        assertFalse(policyManager.isPackageSuspended(admin, "com.example.game"))
    }

    @Test
    fun simGuardSavesBaselineAndSyncReportsSimChange() {
        val device = TestServer.activatedDevice()
        makeOwner()
        insertSims("8988001")
        sync()
        // With the guard off, no baseline is saved.
        assertNull(Prefs.getSimBaseline(app))

        device.simGuardEnabled = true
        device.simBaselineVersion = 1
        sync()
        // Turning the guard on with baseline version 1 saves the current SIMs and reports no
        // change.
        assertEquals(setOf("8988001"), Prefs.getSimBaseline(app))
        assertFalse(device.simChanged)

        insertSims("8988002")
        sync()
        // A different SIM is reported as a change, while the saved baseline stays the old one.
        assertTrue(device.simChanged)
        assertEquals(setOf("8988001"), Prefs.getSimBaseline(app))

        device.simBaselineVersion = 2
        sync()
        sync()
        // After version 2 and two syncs, the baseline is the new SIM and the change flag is
        // cleared.
        assertEquals(setOf("8988002"), Prefs.getSimBaseline(app))
        assertFalse(device.simChanged)
    }

    @Test
    fun serverReleaseEndsReleasedWithAckAndDashboardComplete() {
        val device = TestServer.activatedDevice()
        makeAdmin()
        device.lock()
        sync()
        device.release()
        sync()
        // Release with only an admin completes: the device is released, the lock is lifted and the
        // admin is removed.
        assertTrue(Prefs.isReleased(app))
        assertFalse(Prefs.isLocked(app))
        assertFalse(TalteRexDeviceAdminReceiver.isAdminActive(app))
        assertTrue(device.released)
        assertEquals(true, device.releaseAck?.get("cleanupCompleted")?.asBoolean)
        // The ack reports cleanup done and echoes the server's release version.
        assertEquals(device.releaseVersion, device.releaseAck?.get("appliedVersion")?.asLong)

        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val status = activity.findViewById<TextView>(R.id.releaseStatusText)
        // The status text fills in asynchronously, so the looper is idled until it does.
        waitUntil { status.text.isNotEmpty() }
        assertEquals(app.getString(R.string.release_complete), status.text.toString())
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.dashboardGroup).visibility)
    }

    @Test
    fun ownerReleaseStaysPendingAndIsRetriedBySync() {
        val device = TestServer.activatedDevice()
        makeOwner()
        device.release()
        sync()
        // An owner cannot finish release: management stops but the device is not released, and the
        // ack asks for a handover.
        assertTrue(Prefs.managementStopped(app))
        assertFalse(Prefs.isReleased(app))
        assertEquals("device_owner_handover_required", device.releaseAck?.get("detail")?.asString)
        // The app's own package is taken out of lock task even though ownership remains.
        assertFalse(app.packageName in policyManager.getLockTaskPackages(admin))

        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val status = activity.findViewById<TextView>(R.id.releaseStatusText)
        waitUntil { status.text.isNotEmpty() }
        assertEquals(app.getString(R.string.release_pending), status.text.toString())
        val syncs = device.syncCount
        runSyncs()
        // A pending release keeps a sync enqueued, so running syncs again reaches the server
        // again.
        assertTrue(device.syncCount > syncs)
    }

    @Test
    fun pushCommandsRunSyncsAndReleasedDeviceIgnoresThem() {
        val device = TestServer.activatedDevice()
        var expected = 0
        for (command in listOf("RESTRICTIONS_UPDATED", "BLOCKED_APPS_UPDATED", "SIM_BASELINE_RESET", "RELEASE")) {
            push("command" to command)
            runSyncs()
            // Each command push adds exactly one sync, so after the loop the count is 4.
            assertEquals(command, ++expected, device.syncCount)
        }
        Robolectric.buildService(TalteRexFirebaseMessagingService::class.java).create().get().onNewToken("fcm-2")
        runSyncs()
        // A new token triggers a sync that sends it, raising the count to expected + 1.
        assertEquals("fcm-2", device.fcmToken)

        Prefs.markReleased(app)
        push("command" to "LOCK", "commandVersion" to "9")
        push("command" to "RELEASE")
        runSyncs()
        assertFalse(Prefs.isLocked(app))
        // Once the device is released, LOCK and RELEASE pushes are ignored and add no sync.
        assertEquals(expected + 1, device.syncCount)
    }

    @Test
    fun bootSchedulesAndRunsSyncRearmsEmiAlarmAndShowsLock() {
        val device = TestServer.activatedDevice()
        val dueDate = java.time.LocalDate.now().plusDays(3).toString()
        Prefs.setScheduledEmiAlarmDate(app, dueDate)
        Prefs.setLocked(app, true)
        BootReceiver().onReceive(app, Intent(Intent.ACTION_BOOT_COMPLETED))
        // A stored lock makes boot start LockActivity straight away.
        assertEquals(LockActivity::class.java.name, nextStartedClass())
        assertTrue(syncWork().any { it.periodicityInfo != null })
        runSyncs()
        // Boot schedules periodic sync work and enqueues one one-off sync, which runs once here.
        assertEquals(1, device.syncCount)
        val alarms = shadowOf(app.getSystemService(android.app.AlarmManager::class.java)).scheduledAlarms
        // The EMI alarm for the stored date three days ahead is armed again, exactly once.
        assertEquals(1, alarms.size)
    }
}
