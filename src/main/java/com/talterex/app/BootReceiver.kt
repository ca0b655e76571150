/*
 * Restores lock and sync state after a reboot. The locked-boot broadcast comes before the user has
 * unlocked storage, and it only re-locks the screen when the stored lock flag is set. The later
 * boot or user-unlock broadcast applies only to an activated device: it reschedules sync, re-arms
 * the stored EMI alarm and shows the lock screen again.
 */
package com.talterex.app

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.talterex.app.alarm.EmiAlarmScheduler
import com.talterex.app.sync.SyncWorker
import com.talterex.app.util.Prefs

class BootReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        when (intent.action) {
            Intent.ACTION_LOCKED_BOOT_COMPLETED -> {
                if (Prefs.isLocked(context)) {
                    TalteRexDeviceAdminReceiver.lockScreenNow(context)
                }
            }
            Intent.ACTION_BOOT_COMPLETED,
            Intent.ACTION_USER_UNLOCKED -> {
                if (!Prefs.isActivated(context)) return
                SyncWorker.schedule(context)
                SyncWorker.runOnce(context)
                if (!Prefs.managementStopped(context)) {
                    // If no alarm date is stored, the null result means no alarm is re-armed.
                    Prefs.getScheduledEmiAlarmDate(context)?.let { date ->
                        EmiAlarmScheduler.schedule(context, date)
                    }
                }
                if (Prefs.isLocked(context)) {
                    LockActivity.show(context)
                }
            }
        }
    }
}
