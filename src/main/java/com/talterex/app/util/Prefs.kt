/*
 * Keeps app state in two SharedPreferences files, one in credential-encrypted storage and one in
 * device-protected storage. Lock state and the last command version are written to both, and
 * readers prefer the device-protected copy when it holds the key. A positive release_version in
 * device-protected storage stops management: isLocked returns false, locking and new command
 * versions are refused, and runIfManaged skips its action. The @Synchronized methods share this
 * object's monitor, so lock, release and version updates never interleave.
 */
package com.talterex.app.util

import android.content.Context
import android.content.SharedPreferences

object Prefs {
    private const val PREF_NAME = "talterex_prefs"
    private const val KEY_DEVICE_TOKEN = "device_token"
    private const val KEY_IS_LOCKED = "is_locked"
    private const val KEY_FCM_TOKEN = "fcm_token"
    private const val KEY_COMMAND_VERSION = "command_version"
    private const val KEY_POWER_SETUP_PROMPTED = "power_setup_prompted"
    private const val KEY_SIM_BASELINE = "sim_baseline_iccids"
    private const val KEY_SIM_BASELINE_VERSION = "sim_baseline_version"
    // Preferences kept in device-protected (direct-boot) storage, readable
    // before the first unlock after boot, unlike PREF_NAME which lives in
    // credential-encrypted storage.
    private const val BOOT_PREF_NAME = "talterex_boot_state"
    // The EMI date an alarm was most recently scheduled for.
    private const val KEY_SCHEDULED_EMI_ALARM_DATE = "scheduled_emi_alarm_date"
    /**
     * Joins the baseline ICC IDs into one string; for {"A","B"} the stored value is A, this
     * delimiter, then B.
     */
    private const val SIM_DELIMITER = "\u0001"

    private fun prefs(context: Context) =
        context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)

    private fun bootPrefs(context: Context): SharedPreferences {
        val deviceProtectedContext = context.createDeviceProtectedStorageContext()
        return deviceProtectedContext.getSharedPreferences(BOOT_PREF_NAME, Context.MODE_PRIVATE)
    }

    fun saveDeviceToken(context: Context, token: String) {
        prefs(context).edit().putString(KEY_DEVICE_TOKEN, token).apply()
    }

    fun getDeviceToken(context: Context): String? =
        prefs(context).getString(KEY_DEVICE_TOKEN, null)

    fun isActivated(context: Context): Boolean = getDeviceToken(context) != null

    @Synchronized
    fun setLocked(context: Context, locked: Boolean) {
        // After release has begun a lock request is dropped, while an unlock is still written.
        if (locked && managementStopped(context)) return
        // Mirror to both stores: the credential-encrypted one for normal
        // in-app reads, and the device-protected one used before first
        // unlock, which is written synchronously with commit().
        prefs(context).edit().putBoolean(KEY_IS_LOCKED, locked).apply()
        bootPrefs(context).edit().putBoolean(KEY_IS_LOCKED, locked).commit()
    }

    fun managementStopped(context: Context): Boolean {
        // Release is recorded only as a positive version, so the default 0 means the device is
        // still managed.
        return bootPrefs(context).getLong("release_version", 0L) > 0L
    }

    fun isReleased(context: Context): Boolean {
        return bootPrefs(context).getBoolean("released", false)
    }

    @Synchronized
    fun beginRelease(context: Context, version: Long): Boolean {
        // With a last command version of 5, version 5 passes and version 4 is rejected.
        if (version <= 0L || version < lastCommandVersion(context)) return false
        val existingVersion = bootPrefs(context).getLong("release_version", 0L)
        // Repeating the same release version is accepted again, but a different version after
        // release has begun is refused.
        if (existingVersion > 0L && existingVersion != version) return false
        // The device-protected write is committed first, and its failure returns false before the
        // other store or the command version is touched.
        if (!bootPrefs(context).edit()
                .putLong("release_version", version)
                .putBoolean(KEY_IS_LOCKED, false)
                .commit()
        ) return false
        prefs(context).edit().putBoolean(KEY_IS_LOCKED, false).commit()
        saveCommandVersion(context, version)
        return true
    }

    fun markReleased(context: Context) {
        bootPrefs(context).edit().putBoolean("released", true).commit()
    }

    @Synchronized
    fun runIfManaged(context: Context, action: () -> Unit) {
        // The action runs while the monitor is held, so beginRelease waits until it finishes.
        if (!managementStopped(context)) action()
    }

    fun isLocked(context: Context): Boolean {
        if (managementStopped(context)) return false
        val bootPrefs = bootPrefs(context)
        // The credential-encrypted value is read only when the device-protected file lacks the
        // key.
        if (bootPrefs.contains(KEY_IS_LOCKED)) return bootPrefs.getBoolean(KEY_IS_LOCKED, false)
        return prefs(context).getBoolean(KEY_IS_LOCKED, false)
    }

    private fun lastCommandVersion(context: Context): Long {
        val bootPrefs = bootPrefs(context)
        // Same fallback as isLocked, ending at 0 when neither store has a version.
        if (bootPrefs.contains(KEY_COMMAND_VERSION)) return bootPrefs.getLong(KEY_COMMAND_VERSION, 0L)
        return prefs(context).getLong(KEY_COMMAND_VERSION, 0L)
    }

    private fun saveCommandVersion(context: Context, version: Long) {
        prefs(context).edit().putLong(KEY_COMMAND_VERSION, version).apply()
        bootPrefs(context).edit().putLong(KEY_COMMAND_VERSION, version).commit()
    }

    @Synchronized
    fun acceptPushCommandVersion(context: Context, incomingVersion: Long?): Boolean {
        if (managementStopped(context)) return false
        val last = lastCommandVersion(context)
        // A push without any version is only accepted while no version has
        // been seen yet.
        if (incomingVersion == null) return last == 0L
        // Push versions must strictly increase: with last 7, a push of 7 is rejected and 8 is
        // accepted and stored.
        if (incomingVersion <= last) return false
        saveCommandVersion(context, incomingVersion)
        return true
    }

    @Synchronized
    fun acceptSyncedCommandVersion(context: Context, incomingVersion: Long?): Boolean {
        if (managementStopped(context)) return false
        if (incomingVersion == null) return lastCommandVersion(context) == 0L
        val last = lastCommandVersion(context)
        // Unlike a push, a sync at the current version is accepted without a rewrite; with last 7,
        // versions 7 and 8 pass and 6 is refused.
        if (incomingVersion < last) return false
        if (incomingVersion > last) saveCommandVersion(context, incomingVersion)
        return true
    }

    fun saveFcmToken(context: Context, token: String) {
        prefs(context).edit().putString(KEY_FCM_TOKEN, token).apply()
    }

    fun getFcmToken(context: Context): String? =
        prefs(context).getString(KEY_FCM_TOKEN, null)

    fun hasPromptedPowerSetup(context: Context): Boolean =
        prefs(context).getBoolean(KEY_POWER_SETUP_PROMPTED, false)

    fun markPowerSetupPrompted(context: Context) {
        prefs(context).edit().putBoolean(KEY_POWER_SETUP_PROMPTED, true).apply()
    }

    fun getSimBaseline(context: Context): Set<String>? {
        val encoded = prefs(context).getString(KEY_SIM_BASELINE, null) ?: return null
        // Blank pieces are dropped, so a saved empty set reads back as empty, while a missing key
        // gives null.
        return encoded.split(SIM_DELIMITER).filter { it.isNotBlank() }.toSet()
    }

    fun setSimBaseline(context: Context, iccIds: Set<String>) {
        prefs(context).edit().putString(KEY_SIM_BASELINE, iccIds.joinToString(SIM_DELIMITER)).apply()
    }

    /**
     * After clearing, getSimBaseline returns null rather than an empty set.
     */
    fun clearSimBaseline(context: Context) {
        prefs(context).edit().remove(KEY_SIM_BASELINE).apply()
    }

    fun getSimBaselineVersion(context: Context): Long =
        prefs(context).getLong(KEY_SIM_BASELINE_VERSION, 0L)

    fun setSimBaselineVersion(context: Context, version: Long) {
        prefs(context).edit().putLong(KEY_SIM_BASELINE_VERSION, version).apply()
    }

    fun getScheduledEmiAlarmDate(context: Context): String? =
        prefs(context).getString(KEY_SCHEDULED_EMI_ALARM_DATE, null)

    /**
     * Passing null for the date removes the key, as SharedPreferences treats a null string.
     */
    fun setScheduledEmiAlarmDate(context: Context, dateIso: String?) {
        prefs(context).edit().putString(KEY_SCHEDULED_EMI_ALARM_DATE, dateIso).apply()
    }
}
