/*
 * Turns push messages into device actions. Each message names a command in its data map, and
 * released devices ignore every message. RELEASE only triggers a sync, and all other commands are
 * dropped once management is stopped. LOCK and UNLOCK set the stored lock flag and show or dismiss
 * the lock screen. Alarm and locate commands start foreground services, and policy-change commands
 * trigger a sync. A refreshed token is saved and, on an activated device, synced.
 */
package com.talterex.app

import android.content.Intent
import androidx.core.content.ContextCompat
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.talterex.app.alarm.AlarmForegroundService
import com.talterex.app.location.LocateForegroundService
import com.talterex.app.sync.SyncWorker
import com.talterex.app.util.Prefs

class TalteRexFirebaseMessagingService : FirebaseMessagingService() {
    override fun onMessageReceived(message: RemoteMessage) {
        super.onMessageReceived(message)
        if (Prefs.isReleased(applicationContext)) return
        val command = message.data["command"] ?: return
        // A missing or non-numeric version becomes null, and acceptPushCommandVersion decides
        // whether such a command is taken.
        val commandVersion = message.data["commandVersion"]?.toLongOrNull()

        // RELEASE is handled before the management-stopped check, so it still triggers a sync
        // after management stops.
        if (command == "RELEASE") {
            SyncWorker.runOnce(applicationContext)
            return
        }

        if (Prefs.managementStopped(applicationContext)) return

        when (command) {
            "LOCK" -> {
                if (!Prefs.acceptPushCommandVersion(applicationContext, commandVersion)) return
                Prefs.setLocked(applicationContext, true)
                TalteRexDeviceAdminReceiver.lockScreenNow(applicationContext)
                LockActivity.show(applicationContext)
            }
            "UNLOCK" -> {
                if (!Prefs.acceptPushCommandVersion(applicationContext, commandVersion)) return
                Prefs.setLocked(applicationContext, false)
                LockActivity.dismiss(applicationContext)
            }
            "PLAY_ALARM" -> {
                // A foreground-service start can be refused, for example from the background. The
                // alarm is then dropped, while LOCATE falls back to a sync.
                try {
                    ContextCompat.startForegroundService(
                        applicationContext,
                        Intent(applicationContext, AlarmForegroundService::class.java),
                    )
                } catch (_: Exception) {
                }
            }
            "LOCATE" -> {
                try {
                    ContextCompat.startForegroundService(
                        applicationContext,
                        Intent(applicationContext, LocateForegroundService::class.java),
                    )
                } catch (_: Exception) {
                    SyncWorker.runOnce(applicationContext)
                }
            }
            "RESTRICTIONS_UPDATED",
            "BLOCKED_APPS_UPDATED",
            "SIM_BASELINE_RESET" -> {
                SyncWorker.runOnce(applicationContext)
            }
        }
    }

    override fun onNewToken(token: String) {
        super.onNewToken(token)
        Prefs.saveFcmToken(applicationContext, token)
        if (Prefs.isActivated(applicationContext)) {
            SyncWorker.runOnce(applicationContext)
        }
    }
}
