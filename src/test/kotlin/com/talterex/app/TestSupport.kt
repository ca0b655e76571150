package com.talterex.app

import android.app.Application
import android.app.KeyguardManager
import com.google.firebase.messaging.RemoteMessage
import org.robolectric.Robolectric
import android.app.admin.DevicePolicyManager
import android.content.ComponentName
import android.content.pm.ApplicationInfo
import android.os.Bundle
import android.os.UserManager
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowDevicePolicyManager
import android.os.Looper
import androidx.work.Configuration
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.testing.SynchronousExecutor
import androidx.work.testing.WorkManagerTestInitHelper
import com.talterex.app.sync.SyncWorker
import com.talterex.app.util.Prefs
import com.talterex.stubs.ShopServer
import java.math.BigDecimal
import java.time.LocalDate
import java.util.concurrent.atomic.AtomicInteger
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** One stand-in server for the test JVM: ApiClient keeps the base URL it first reads. */
object TestServer {
    val server: ShopServer by lazy {
        ShopServer().start().also { System.setProperty("talterex.apiBaseUrl", it.baseUrl()) }
    }
    private val codes = AtomicInteger(100000)

    /** A new phone on the stand-in: three monthly installments of 6000, the first one paid. */
    fun newDevice(): ShopServer.Device {
        val today = LocalDate.now()
        return server.register(ShopServer.Device("T${codes.incrementAndGet() % 100000}".padEnd(6, '0')).apply {
            installments += ShopServer.Installment(1, today.minusMonths(1).toString(), BigDecimal("6000"),
                paidDate = "${today.minusMonths(1)}T10:15:00Z", method = "bkash", transactionRef = "TRX9")
            installments += ShopServer.Installment(2, today.plusDays(5).toString(), BigDecimal("6000"))
            installments += ShopServer.Installment(3, today.plusMonths(1).plusDays(5).toString(), BigDecimal("6000.50"))
        })
    }

    /** A phone activated on the stand-in, its token saved as activation would. */
    fun activatedDevice(): ShopServer.Device = newDevice().also {
        it.token = "token-${it.activationCode}"
        Prefs.saveDeviceToken(app, it.token!!)
    }
}

val app: Application get() = RuntimeEnvironment.getApplication()

val policyManager: DevicePolicyManager get() = app.getSystemService(DevicePolicyManager::class.java)

/** The host's part that androidx.startup does on a device. */
fun initWorkManager() = WorkManagerTestInitHelper.initializeTestWorkManager(
    app,
    Configuration.Builder().setExecutor(SynchronousExecutor()).build(),
)

fun makeAdmin() = shadowOf(policyManager).setActiveAdmin(TalteRexDeviceAdminReceiver.getComponentName(app))

fun makeOwner() {
    makeAdmin()
    shadowOf(policyManager).setDeviceOwner(TalteRexDeviceAdminReceiver.getComponentName(app))
}

fun idle() = shadowOf(Looper.getMainLooper()).idle()

/** Idles the main looper until [done] holds. */
fun waitUntil(timeoutMs: Long = 10_000, done: () -> Boolean) {
    val deadline = System.currentTimeMillis() + timeoutMs
    while (true) {
        idle()
        if (done()) return
        check(System.currentTimeMillis() < deadline) { "timed out" }
        Thread.sleep(10)
    }
}

/** Runs the one-off syncs that the app enqueued, as WorkManager does once a network is there. */
fun runSyncs() {
    val workManager = WorkManager.getInstance(app)
    val driver = WorkManagerTestInitHelper.getTestDriver(app)!!
    waitUntil {
        val oneOff = workManager.getWorkInfosByTag(SyncWorker::class.java.name).get()
            .filter { it.periodicityInfo == null }
        oneOff.filter { it.state == WorkInfo.State.ENQUEUED && it.runAttemptCount == 0 }
            .forEach { driver.setAllConstraintsMet(it.id) }
        oneOff.all { it.state.isFinished || it.runAttemptCount > 0 && it.state == WorkInfo.State.ENQUEUED }
    }
}

fun syncWork(): List<WorkInfo> =
    WorkManager.getInstance(app).getWorkInfosByTag(SyncWorker::class.java.name).get()

/**
 * The host's part that Robolectric leaves out: a device returns the admin's user restrictions from
 * DevicePolicyManager.getUserRestrictions(admin) (Robolectric keeps them in its UserManager), and
 * marks a suspended app's ApplicationInfo with FLAG_SUSPENDED.
 */
@Implements(DevicePolicyManager::class)
class ShadowPolicyRestrictions : ShadowDevicePolicyManager() {
    @Implementation
    protected fun getUserRestrictions(@Suppress("UNUSED_PARAMETER") admin: ComponentName): Bundle =
        app.getSystemService(UserManager::class.java).userRestrictions

    @Implementation
    override fun setPackagesSuspended(admin: ComponentName?, packages: Array<String>?, suspended: Boolean): Array<String>? {
        val failed = super.setPackagesSuspended(admin, packages, suspended)
        packages?.forEach { name ->
            shadowOf(app.packageManager).getInternalMutablePackageInfo(name)?.applicationInfo?.let {
                it.flags = if (suspended) it.flags or ApplicationInfo.FLAG_SUSPENDED
                else it.flags and ApplicationInfo.FLAG_SUSPENDED.inv()
            }
        }
        return failed
    }
}

/** Firebase delivering a data message to the app's messaging service. */
fun push(vararg data: Pair<String, String>) {
    val service = Robolectric.buildService(TalteRexFirebaseMessagingService::class.java).create().get()
    service.onMessageReceived(RemoteMessage(Bundle().apply { data.forEach { putString(it.first, it.second) } }))
    idle()
}

val keyguardLocked: Boolean get() = app.getSystemService(KeyguardManager::class.java).isKeyguardLocked

/** The class of the activity started last, taking it off Robolectric's list. */
fun nextStartedClass(): String? = shadowOf(app).nextStartedActivity?.component?.className
