/*
 * Full-screen lock activity that stays over the keyguard while the stored lock flag is set. Every
 * exit goes through finishUnlockFlow. That path is reached from an ACTION_UNLOCK broadcast or
 * intent, from BACK, or from onResume and onNewIntent once the flag reads unlocked. When the app
 * is device owner, the activity pins itself in lock task mode. onUserLeaveHint brings it back to
 * the front if another app covers it.
 */
package com.talterex.app

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Build
import android.os.Bundle
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.talterex.app.databinding.ActivityLockBinding
import com.talterex.app.util.Prefs

class LockActivity : AppCompatActivity() {

    private lateinit var binding: ActivityLockBinding

    // Closes the lock screen when an unlock broadcast arrives.
    private val unlockReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            finishUnlockFlow()
        }
    }

    /**
     * Any exception from stopLockTask is ignored, so the task is still finished and removed,
     * including when the activity was never pinned.
     */
    private fun finishUnlockFlow() {
        try {
            stopLockTask()
        } catch (_: Exception) {
        }
        finishAndRemoveTask()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityLockBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // setShowWhenLocked and setTurnScreenOn only exist from API 27, so older versions skip
        // this step.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            setShowWhenLocked(true)
            setTurnScreenOn(true)
        }

        onBackPressedDispatcher.addCallback(
            this,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    // BACK is ignored while the phone is locked.
                    if (!Prefs.isLocked(this@LockActivity)) finishUnlockFlow()
                }
            }
        )

        // This check runs before the receiver is registered, so a start that is already unlocked,
        // or was launched to unlock, closes at once. The guarded unregister in onDestroy covers
        // that case.
        if (intent?.action == ACTION_UNLOCK || !Prefs.isLocked(this)) {
            finishUnlockFlow()
            return
        }

        // NOT_EXPORTED limits the receiver to broadcasts from this app, which matches dismiss,
        // since it targets its own package.
        ContextCompat.registerReceiver(
            this,
            unlockReceiver,
            IntentFilter(ACTION_UNLOCK),
            ContextCompat.RECEIVER_NOT_EXPORTED,
        )

        binding.callButton.setOnClickListener {
            // Opens the dialer with no number filled in, so calls stay possible while locked.
            // NO_USER_ACTION keeps onUserLeaveHint from bringing the lock screen back over it.
            startActivity(
                Intent(Intent.ACTION_DIAL, Uri.parse("tel:"))
                    .addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION)
            )
        }

        // Lock task mode is only entered as device owner. If it fails, the failure is ignored and
        // the screen stays up without being pinned.
        if (TalteRexDeviceAdminReceiver.isDeviceOwner(this)) {
            try { startLockTask() } catch (_: Exception) {}
        }
    }

    /**
     * With the CLEAR_TOP and SINGLE_TOP flags from show, a repeated launch arrives here instead of
     * creating a new instance. Calling setIntent keeps getIntent current.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        if (intent.action == ACTION_UNLOCK || !Prefs.isLocked(this)) finishUnlockFlow()
    }

    override fun onResume() {
        super.onResume()
        if (!Prefs.isLocked(this)) finishUnlockFlow()
    }

    override fun onDestroy() {
        super.onDestroy()
        try { unregisterReceiver(unlockReceiver) } catch (_: Exception) {}
    }

    override fun onUserLeaveHint() {
        super.onUserLeaveHint()
        if (!isFinishing && Prefs.isLocked(this)) {
            // Bring the lock screen back if another app opens in front of it.
            val i = Intent(this, LockActivity::class.java)
            // REORDER_TO_FRONT moves the existing instance forward instead of stacking a second
            // one.
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
            startActivity(i)
        }
    }

    override fun onBackPressed() {
        // Back navigation is disabled
    }

    companion object {
        const val ACTION_UNLOCK = "com.talterex.app.ACTION_UNLOCK"

        /**
         * Does nothing unless the lock flag is set; a running instance is reused through
         * onNewIntent.
         */
        fun show(context: Context) {
            if (!Prefs.isLocked(context)) return
            val i = Intent(context, LockActivity::class.java)
            i.addFlags(
                Intent.FLAG_ACTIVITY_NEW_TASK or
                    Intent.FLAG_ACTIVITY_CLEAR_TOP or
                    Intent.FLAG_ACTIVITY_SINGLE_TOP
            )
            context.startActivity(i)
        }

        /**
         * Leaves the lock flag alone, so callers set it first, as the push handler does.
         */
        fun dismiss(context: Context) {
            context.sendBroadcast(Intent(ACTION_UNLOCK).setPackage(context.packageName))
        }
    }
}
