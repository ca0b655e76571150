package com.talterex.app

import android.app.admin.DeviceAdminReceiver
import android.app.admin.DevicePolicyManager
import android.content.ComponentName
import android.content.Context

class TalteRexDeviceAdminReceiver : DeviceAdminReceiver() {

    companion object {
        fun getComponentName(context: Context): ComponentName =
            ComponentName(context.applicationContext, TalteRexDeviceAdminReceiver::class.java)

        private fun policyManager(context: Context): DevicePolicyManager? =
            context.getSystemService(DevicePolicyManager::class.java)

        fun isAdminActive(context: Context): Boolean =
            policyManager(context)?.isAdminActive(getComponentName(context)) == true

        fun isDeviceOwner(context: Context): Boolean =
            policyManager(context)?.isDeviceOwnerApp(context.packageName) == true

        /**
         * Locks the screen at once when this admin is active. Without the admin, or where the
         * platform refuses, nothing happens and nothing is thrown.
         */
        fun lockScreenNow(context: Context) {
            try {
                if (isAdminActive(context)) policyManager(context)?.lockNow()
            } catch (_: RuntimeException) {
            }
        }
    }
}
