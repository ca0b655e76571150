package com.talterex.app

import android.content.Intent
import android.widget.Button
import com.talterex.app.util.Prefs
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LockTest {
    private val lockActivity = LockActivity::class.java.name

    @Test
    fun lockPushShowsPinnedLockScreenUntilNewerUnlock() {
        TestServer.activatedDevice()
        makeOwner()
        push("command" to "LOCK", "commandVersion" to "3")
        assertTrue(Prefs.isLocked(app))
        assertTrue(keyguardLocked)
        val shown = shadowOf(app).nextStartedActivity
        assertEquals(lockActivity, shown.component?.className)

        val controller = Robolectric.buildActivity(LockActivity::class.java, shown).setup()
        val activity = controller.get()
        assertTrue(shadowOf(activity).isLockTask)
        activity.onBackPressedDispatcher.onBackPressed()
        assertFalse(activity.isFinishing)
        activity.findViewById<Button>(R.id.callButton).performClick()
        val dial = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_DIAL, dial.action)
        assertTrue(dial.flags and Intent.FLAG_ACTIVITY_NO_USER_ACTION != 0)
        controller.userLeaving()
        assertEquals(lockActivity, nextStartedClass())

        push("command" to "UNLOCK", "commandVersion" to "3")
        assertTrue(Prefs.isLocked(app))
        assertFalse(activity.isFinishing)
        push("command" to "UNLOCK", "commandVersion" to "4")
        assertFalse(Prefs.isLocked(app))
        assertTrue(activity.isFinishing)
        assertFalse(shadowOf(activity).isLockTask)
    }

    @Test
    fun screenOnShowsLockScreenOnlyWhileLocked() {
        app.sendBroadcast(Intent(Intent.ACTION_SCREEN_ON))
        idle()
        assertNull(nextStartedClass())
        Prefs.setLocked(app, true)
        app.sendBroadcast(Intent(Intent.ACTION_SCREEN_ON))
        idle()
        assertEquals(lockActivity, nextStartedClass())
    }

    @Test
    fun lockedBootLocksTheScreenAtOnce() {
        makeAdmin()
        Prefs.setLocked(app, true)
        BootReceiver().onReceive(app, Intent(Intent.ACTION_LOCKED_BOOT_COMPLETED))
        assertTrue(keyguardLocked)
        assertNull(nextStartedClass())
    }
}
