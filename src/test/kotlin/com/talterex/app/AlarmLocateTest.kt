package com.talterex.app

import android.Manifest
import android.app.AlarmManager
import android.app.Notification
import android.app.Service
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.media.RingtoneManager
import com.talterex.app.alarm.AlarmForegroundService
import com.talterex.app.alarm.EmiAlarmScheduler
import com.talterex.app.location.LocateForegroundService
import com.talterex.app.sync.SyncWorker
import com.talterex.app.util.Prefs
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.ZoneId
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource

@RunWith(RobolectricTestRunner::class)
class AlarmLocateTest {
    private val alarms get() = shadowOf(app.getSystemService(AlarmManager::class.java))

    @Before
    fun setUp() {
        initWorkManager()
        val sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM)
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, sound), ShadowMediaPlayer.MediaInfo(30_000, 0))
    }

    /** Starts the service as Android does with the intent the app handed over. */
    private inline fun <reified S : Service> startService(intent: Intent): S {
        assertEquals(S::class.java.name, intent.component?.className)
        return Robolectric.buildService(S::class.java, intent).create().startCommand(0, 1).get()
    }

    private fun assertAlarmService(alarm: AlarmForegroundService) {
        val notification = shadowOf(alarm).lastForegroundNotification
        assertEquals(app.getString(R.string.emi_alarm_title), notification.extras.getString(Notification.EXTRA_TITLE))
        assertEquals(app.getString(R.string.emi_alarm_message), notification.extras.getString(Notification.EXTRA_TEXT))
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(alarm.player).state)
    }

    @Test
    fun syncedPaymentDateArmsAlarmThatPlaysWithNotification() {
        val device = TestServer.activatedDevice()
        SyncWorker.runOnce(app)
        runSyncs()
        val due = LocalDate.now().plusDays(5)
        assertEquals(due.toString(), Prefs.getScheduledEmiAlarmDate(app))
        val alarm = alarms.scheduledAlarms.single()
        assertEquals(due.atStartOfDay(ZoneId.systemDefault()).plusHours(10).toInstant().toEpochMilli(), alarm.triggerAtTime)
        assertTrue(device.nextPaymentDueDate() == due.toString())

        alarm.operation!!.send()
        idle()
        assertAlarmService(startService(shadowOf(app).nextStartedService))
    }

    @Test
    fun pastOrUnreadableDatesArmNothingAndCancelRemoves() {
        EmiAlarmScheduler.schedule(app, LocalDate.now().minusDays(1).toString())
        EmiAlarmScheduler.schedule(app, "2026-13-01")
        EmiAlarmScheduler.schedule(app, "soon")
        assertEquals(0, alarms.scheduledAlarms.size)
        EmiAlarmScheduler.schedule(app, LocalDateTime.now().plusYears(1).toLocalDate().toString())
        assertEquals(1, alarms.scheduledAlarms.size)
        EmiAlarmScheduler.cancel(app)
        assertEquals(0, alarms.scheduledAlarms.size)
    }

    @Test
    fun playAlarmPushStartsAlarmService() {
        TestServer.activatedDevice()
        push("command" to "PLAY_ALARM")
        assertAlarmService(startService(shadowOf(app).nextStartedService))
    }

    @Test
    fun locatePushSendsCurrentLocationInNextSync() {
        val device = TestServer.activatedDevice()
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        push("command" to "LOCATE")
        val service = startService<LocateForegroundService>(shadowOf(app).nextStartedService)
        assertEquals(
            app.getString(R.string.locating_title),
            shadowOf(service).lastForegroundNotification.extras.getString(Notification.EXTRA_TITLE),
        )
        val fix = Location(LocationManager.GPS_PROVIDER).apply {
            latitude = 23.8103
            longitude = 90.4125
            time = System.currentTimeMillis()
        }
        shadowOf(app.getSystemService(LocationManager::class.java)).simulateLocation(fix)
        idle()
        assertTrue(shadowOf(service).isStoppedBySelf)
        runSyncs()
        assertEquals(23.8103, device.lat!!, 1e-6)
        assertEquals(90.4125, device.lng!!, 1e-6)
    }
}
