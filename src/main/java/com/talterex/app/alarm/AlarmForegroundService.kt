package com.talterex.app.alarm

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Intent
import android.content.pm.ServiceInfo
import android.media.AudioAttributes
import android.media.MediaPlayer
import android.media.RingtoneManager
import android.os.Build
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import androidx.core.app.NotificationCompat
import com.talterex.app.R

/**
 * Plays the default alarm sound with the EMI notification (PLAY_ALARM push, EMI alarm) for a
 * bounded time, then stops itself.
 */
class AlarmForegroundService : Service() {
    internal var player: MediaPlayer? = null
    private val handler = Handler(Looper.getMainLooper())

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        getSystemService(NotificationManager::class.java)?.createNotificationChannel(
            NotificationChannel(
                CHANNEL_ID,
                getString(R.string.emi_alarm_channel_name),
                NotificationManager.IMPORTANCE_HIGH,
            )
        )
        val notification = NotificationCompat.Builder(this, CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_launcher_foreground)
            .setContentTitle(getString(R.string.emi_alarm_title))
            .setContentText(getString(R.string.emi_alarm_message))
            .setCategory(NotificationCompat.CATEGORY_ALARM)
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .build()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            startForeground(
                NOTIFICATION_ID,
                notification,
                ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK,
            )
        } else {
            startForeground(NOTIFICATION_ID, notification)
        }
        if (player == null) player = playAlarmSound()
        // A repeated start extends the sound from now on.
        handler.removeCallbacksAndMessages(null)
        handler.postDelayed({ stopSelf() }, PLAY_DURATION_MS)
        return START_NOT_STICKY
    }

    /** A sound that can't be played leaves the notification alone. */
    private fun playAlarmSound(): MediaPlayer? = try {
        val uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM)
        MediaPlayer().apply {
            setAudioAttributes(
                AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_ALARM)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .build()
            )
            setDataSource(this@AlarmForegroundService, uri)
            isLooping = true
            prepare()
            start()
        }
    } catch (_: Exception) {
        null
    }

    override fun onDestroy() {
        handler.removeCallbacksAndMessages(null)
        player?.release()
        player = null
        super.onDestroy()
    }

    companion object {
        private const val CHANNEL_ID = "emi_alarm"
        private const val NOTIFICATION_ID = 4102
        private const val PLAY_DURATION_MS = 60_000L
    }
}
