package com.talterex.app.location

import android.Manifest
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ServiceInfo
import android.location.LocationManager
import android.os.Build
import android.os.IBinder
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import androidx.core.location.LocationManagerCompat
import com.talterex.app.R
import com.talterex.app.sync.SyncWorker

/**
 * LOCATE push: takes one current location where permission allows, then runs a sync, which sends
 * the last known location, and stops itself.
 */
class LocateForegroundService : Service() {

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        getSystemService(NotificationManager::class.java)?.createNotificationChannel(
            NotificationChannel(
                CHANNEL_ID,
                getString(R.string.locating_channel_name),
                NotificationManager.IMPORTANCE_LOW,
            )
        )
        val notification = NotificationCompat.Builder(this, CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_launcher_foreground)
            .setContentTitle(getString(R.string.locating_title))
            .setContentText(getString(R.string.locating_message))
            .build()
        // Without location permission the platform refuses a location service: the sync runs
        // all the same.
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                startForeground(NOTIFICATION_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_LOCATION)
            } else {
                startForeground(NOTIFICATION_ID, notification)
            }
        } catch (_: RuntimeException) {
        }
        requestLocation()
        return START_NOT_STICKY
    }

    private fun requestLocation() {
        val manager = getSystemService(LocationManager::class.java)
        val granted = ContextCompat.checkSelfPermission(
            this,
            Manifest.permission.ACCESS_FINE_LOCATION,
        ) == PackageManager.PERMISSION_GRANTED
        if (manager == null || !granted) return syncAndStop()
        val provider = if (manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            LocationManager.GPS_PROVIDER
        } else {
            LocationManager.NETWORK_PROVIDER
        }
        try {
            LocationManagerCompat.getCurrentLocation(
                manager,
                provider,
                null,
                ContextCompat.getMainExecutor(this),
            ) { syncAndStop() }
        } catch (_: SecurityException) {
            syncAndStop()
        }
    }

    private fun syncAndStop() {
        SyncWorker.runOnce(this)
        stopSelf()
    }

    companion object {
        private const val CHANNEL_ID = "locating"
        private const val NOTIFICATION_ID = 4103
    }
}
