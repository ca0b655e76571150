package com.talterex.app

import android.app.Application
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import androidx.core.content.ContextCompat
import com.talterex.app.util.Prefs

/**
 * Screen-on and user-present can't be declared in a manifest, so this receiver is registered at
 * run time on every process start. A locked phone gets the lock screen back.
 */
class ScreenStateReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        if (Prefs.isLocked(context)) LockActivity.show(context)
    }

    companion object {
        fun register(application: Application) {
            val filter = IntentFilter().apply {
                addAction(Intent.ACTION_SCREEN_ON)
                addAction(Intent.ACTION_USER_PRESENT)
            }
            ContextCompat.registerReceiver(
                application,
                ScreenStateReceiver(),
                filter,
                ContextCompat.RECEIVER_NOT_EXPORTED,
            )
        }
    }
}
