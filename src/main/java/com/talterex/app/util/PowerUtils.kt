package com.talterex.app.util

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.PowerManager
import android.provider.Settings

/**
 * Helpers that keep the app alive in the background on manufacturer skins
 * (Tecno/Infinix/itel — the Transsion group — plus Walton, Xiaomi, Oppo and
 * Vivo). A screen that can't be started is skipped and a generic step is
 * used instead.
 */
object PowerUtils {

    fun isIgnoringBatteryOptimizations(context: Context): Boolean {
        // With no power service this reports true, so callers skip the exemption request.
        val pm = context.getSystemService(Context.POWER_SERVICE) as? PowerManager ?: return true
        return pm.isIgnoringBatteryOptimizations(context.packageName)
    }

    /**
     * The standard "allow unrestricted background activity" request.
     * Shows a system confirmation dialog.
     */
    @SuppressLint("BatteryLife")
    fun requestIgnoreBatteryOptimizations(activity: Activity) {
        // Returning early keeps the system dialog from appearing again once the exemption is held.
        if (isIgnoringBatteryOptimizations(activity)) return
        // Starting the activity can throw when no activity handles the action. The failure is
        // ignored.
        runCatching {
            val intent = Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS).apply {
                data = Uri.parse("package:${activity.packageName}")
            }
            activity.startActivity(intent)
        }
    }

    /**
     * Opens the manufacturer's auto-start / background-app settings screen
     * for this device's brand, trying several known screens in order, then
     * this app's stock Application Details screen. A screen that fails to
     * start is skipped.
     */
    fun openAutoStartSettings(context: Context) {
        // Matching is a substring test on the lowercased brand, so any casing, or extra text
        // around the brand name, still matches.
        val manufacturer = Build.MANUFACTURER.lowercase()
        // Candidates are tried in list order and the first that starts wins. Unknown brands get an
        // empty list and fall through to the App Info screen.
        val candidates: List<Intent> = when {
            manufacturer.contains("tecno") || manufacturer.contains("infinix") ||
                manufacturer.contains("itel") || manufacturer.contains("transsion") -> listOf(
                Intent().setClassName(
                    "com.transsion.phonemanager",
                    "com.transsion.phonemanager.module.autobootmanage.AutoBootMangerActivity",
                ),
                Intent().setClassName(
                    "com.transsion.xossecurity",
                    "com.transsion.xossecurity.activity.AutoBootManageActivity",
                ),
                Intent().setClassName("com.itel.filemanager", "com.itel.filemanager.MainActivity"),
                Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS),
            )
            manufacturer.contains("walton") -> listOf(
                Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).apply {
                    data = Uri.parse("package:${context.packageName}")
                },
                Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS),
            )
            manufacturer.contains("xiaomi") -> listOf(
                Intent().setClassName(
                    "com.miui.securitycenter",
                    "com.miui.permcenter.autostart.AutoStartManagementActivity",
                ),
            )
            manufacturer.contains("oppo") -> listOf(
                Intent().setClassName(
                    "com.coloros.safecenter",
                    "com.coloros.safecenter.permission.startup.StartupAppListActivity",
                ),
            )
            manufacturer.contains("vivo") -> listOf(
                Intent().setClassName(
                    "com.vivo.permissionmanager",
                    "com.vivo.permissionmanager.activity.BgStartUpManagerActivity",
                ),
            )
            else -> emptyList()
        }

        for (intent in candidates) {
            val started = runCatching {
                // The context may not be an Activity, so NEW_TASK is needed to start from it.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                context.startActivity(intent)
                true
            }.getOrDefault(false)
            // "started" means only that startActivity did not throw, for example when the target
            // package is not installed.
            if (started) return
        }

        // Generic fallback: open this app's own App Info screen.
        runCatching {
            // Reached when every candidate failed or the list was empty. For one brand this
            // repeats its first candidate.
            context.startActivity(
                Intent(
                    Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.parse("package:${context.packageName}"),
                ).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK),
            )
        }
    }
}
