/*
 * At process start, registers the screen-state receiver. For an activated device, it re-applies
 * managed policies unless management is stopped, then schedules periodic sync.
 */
package com.talterex.app

import android.app.Application
import android.util.Log
import com.talterex.app.provisioning.AndroidManagedPolicyGateway
import com.talterex.app.provisioning.ManagedPolicyController
import com.talterex.app.provisioning.PolicyResult
import com.talterex.app.sync.SyncWorker
import com.talterex.app.util.Prefs

class TalteRexApplication : Application() {
    override fun onCreate() {
        super.onCreate()

        ScreenStateReceiver.register(this)

        if (Prefs.isActivated(this)) {
            if (!Prefs.managementStopped(this)) {
                val controller = ManagedPolicyController(AndroidManagedPolicyGateway(this))
                // reconcile runs synchronously during startup. A failed result is only logged and
                // does not stop sync from being scheduled.
                if (controller.reconcile(true) is PolicyResult.Failed) {
                    Log.w("MguardProvisioning", "Activated device policy verification incomplete")
                }
            }
            SyncWorker.schedule(this)
        }
    }
}
