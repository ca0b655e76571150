/*
 * Reads the ICC IDs of the device's active SIM subscriptions and returns an empty set whenever
 * they can't be read. It first checks that the app is device owner and grants itself
 * READ_PHONE_STATE through DevicePolicyManager. Only then does it query SubscriptionManager. Any
 * SecurityException or other RuntimeException also gives an empty set.
 */
package com.talterex.app.security

import android.Manifest
import android.app.admin.DevicePolicyManager
import android.content.Context
import android.telephony.SubscriptionManager
import com.talterex.app.TalteRexDeviceAdminReceiver

object AndroidSimReader {
    fun currentIccIds(context: Context): Set<String> {
        val appContext = context.applicationContext
        return try {
            val devicePolicyManager = appContext.getSystemService(DevicePolicyManager::class.java) ?: return emptySet()
            val admin = TalteRexDeviceAdminReceiver.getComponentName(appContext)
            if (!devicePolicyManager.isDeviceOwnerApp(appContext.packageName)) return emptySet()
            // The self-grant comes before the subscription query and uses the component from
            // TalteRexDeviceAdminReceiver as the admin.
            devicePolicyManager.setPermissionGrantState(
                admin,
                appContext.packageName,
                Manifest.permission.READ_PHONE_STATE,
                DevicePolicyManager.PERMISSION_GRANT_STATE_GRANTED,
            )
            val subscriptionManager = appContext.getSystemService(SubscriptionManager::class.java) ?: return emptySet()
            // Null and blank ICC IDs are dropped, and duplicates collapse into one set entry.
            subscriptionManager.activeSubscriptionInfoList
                ?.mapNotNull { it.iccId }
                ?.filter { it.isNotBlank() }
                ?.toSet()
                ?: emptySet()
        } catch (e: SecurityException) {
            emptySet()
        } catch (e: RuntimeException) {
            emptySet()
        }
    }
}
