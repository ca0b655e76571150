package com.talterex.app

import android.app.admin.DevicePolicyManager
import android.content.Intent
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatDelegate
import androidx.work.WorkInfo
import com.talterex.app.databinding.ActivityMainBinding
import com.talterex.app.util.Prefs
import com.talterex.stubs.ShopServer
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.RecordedRequest
import okhttp3.mockwebserver.SocketPolicy
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val server = TestServer.server

    private fun launch(): ActivityController<MainActivity> = Robolectric.buildActivity(
        MainActivity::class.java,
        Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER),
    ).setup()

    private val ActivityController<MainActivity>.views: ActivityMainBinding
        get() = ActivityMainBinding.bind(get().findViewById<View>(android.R.id.content).let {
            (it as android.view.ViewGroup).getChildAt(0)
        })

    private fun ActivityController<MainActivity>.awaitDashboard() = waitUntil {
        views.dashboardLoading.visibility == View.GONE && views.refreshDashboardButton.isEnabled
    }

    private fun string(id: Int, vararg args: Any) = app.getString(id, *args)

    private fun nextStarted(): Intent? = shadowOf(app).nextStartedActivity

    @Test
    fun startShowsActivationScreen() {
        val views = launch().views
        assertEquals(View.VISIBLE, views.activationGroup.visibility)
        assertEquals(View.GONE, views.dashboardGroup.visibility)
        assertEquals(string(R.string.status_admin_inactive), views.adminStatusText.text.toString())
        assertEquals(View.VISIBLE, views.enableAdminButton.visibility)
    }

    @Test
    fun activatedOwnerStartReconcilesPoliciesAndSchedulesSync() {
        initWorkManager()
        makeOwner()
        TestServer.activatedDevice()
        (app as TalteRexApplication).onCreate()
        val admin = TalteRexDeviceAdminReceiver.getComponentName(app)
        assertTrue(app.packageName in policyManager.getLockTaskPackages(admin))
        assertTrue(policyManager.isUninstallBlocked(admin, app.packageName))
        assertTrue(syncWork().any { it.periodicityInfo != null && it.state == WorkInfo.State.ENQUEUED })
    }

    @Test
    fun languageButtonsSwitchStringsAndRequests() {
        initWorkManager()
        val device = TestServer.activatedDevice()
        val controller = launch().also { it.awaitDashboard() }
        assertEquals("en", device.acceptLanguage)

        controller.views.languageBnButton.performClick()
        assertEquals("bn", AppCompatDelegate.getApplicationLocales().toLanguageTags())
        RuntimeEnvironment.setQualifiers("+bn")
        controller.recreate().also { it.awaitDashboard() }
        assertEquals("রিফ্রেশ", controller.views.refreshDashboardButton.text.toString())
        assertEquals("bn", device.acceptLanguage)

        controller.views.languageEnButton.performClick()
        assertEquals("en", AppCompatDelegate.getApplicationLocales().toLanguageTags())
        RuntimeEnvironment.setQualifiers("+en")
        controller.recreate().also { it.awaitDashboard() }
        assertEquals("Refresh", controller.views.refreshDashboardButton.text.toString())
        assertEquals("en", device.acceptLanguage)
    }

    @Test
    fun enableAdminButtonAsksForThisAdminAndStatusFollows() {
        val controller = launch()
        controller.views.enableAdminButton.performClick()
        val intent = nextStarted()!!
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, intent.action)
        assertEquals(
            TalteRexDeviceAdminReceiver.getComponentName(app),
            intent.getParcelableExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, android.content.ComponentName::class.java),
        )
        assertEquals(string(R.string.device_admin_explanation), intent.getStringExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION))

        makeAdmin()
        controller.pause().resume()
        assertEquals(string(R.string.status_device_admin), controller.views.adminStatusText.text.toString())
        assertEquals(View.GONE, controller.views.enableAdminButton.visibility)
        makeOwner()
        controller.pause().resume()
        assertEquals(string(R.string.status_device_owner), controller.views.adminStatusText.text.toString())
    }

    @Test
    fun enableAdminButtonWorksOnActivatedDevice() {
        initWorkManager()
        TestServer.activatedDevice()
        val views = launch().also { it.awaitDashboard() }.views
        assertEquals(View.VISIBLE, views.enableAdminButton.visibility)
        views.enableAdminButton.performClick()
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, nextStarted()?.action)
    }

    private fun activateWith(controller: ActivityController<MainActivity>, code: String, consent: Boolean) {
        controller.views.codeInput.setText(code)
        controller.views.consentCheckBox.isChecked = consent
        controller.views.activateButton.performClick()
        waitUntil { controller.views.activateButton.isEnabled }
    }

    @Test
    fun activationSavesTokenAndShowsDashboard() {
        initWorkManager()
        val device = TestServer.newDevice()
        val controller = launch()
        activateWith(controller, " ${device.activationCode} ", consent = true)
        controller.awaitDashboard()
        assertEquals(device.token, Prefs.getDeviceToken(app))
        assertEquals(false, device.isDeviceOwner)
        assertEquals(View.GONE, controller.views.activationGroup.visibility)
        assertEquals(View.VISIBLE, controller.views.dashboardGroup.visibility)
        assertEquals("Rahim Uddin", controller.views.customerNameText.text.toString())
        assertTrue(syncWork().any { it.periodicityInfo != null })
    }

    @Test
    fun activationErrorsShowTheirText() {
        val controller = launch()
        val error = { controller.views.errorText.text.toString() }
        activateWith(controller, "AB12", consent = true)
        assertEquals(string(R.string.error_invalid_code), error())
        activateWith(controller, TestServer.newDevice().activationCode, consent = false)
        assertEquals(string(R.string.error_consent_required), error())
        activateWith(controller, "ZZZZZZ", consent = true)
        assertEquals("Invalid or used activation code", error())

        val standIn = server.web.dispatcher
        try {
            server.web.dispatcher = respond(MockResponse().setBody("""{"success":true,"message":"ok"}"""))
            activateWith(controller, "ZZZZZZ", consent = true)
            assertEquals(string(R.string.error_no_device_token), error())
            server.web.dispatcher = respond(MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AT_START))
            activateWith(controller, "ZZZZZZ", consent = true)
            assertEquals(string(R.string.error_server_connection), error())
        } finally {
            server.web.dispatcher = standIn
        }
        assertNull(Prefs.getDeviceToken(app))
        assertEquals(View.VISIBLE, controller.views.errorText.visibility)
    }

    private fun respond(response: MockResponse) = object : Dispatcher() {
        override fun dispatch(request: RecordedRequest) = response
    }

    @Test
    fun dashboardRendersPortalRefreshesAndShowsErrors() {
        initWorkManager()
        val device = TestServer.activatedDevice()
        val controller = launch().also { it.awaitDashboard() }
        val views = controller.views
        assertEquals("Shop: Dhaka Mobile House", views.shopNameText.text.toString())
        assertEquals("Device: Tecno Spark 20", views.deviceModelText.text.toString())
        assertEquals("Managed", views.managementStatusText.text.toString())
        assertEquals("Plan: Active", views.planStatusText.text.toString())
        assertEquals("Total price: ৳24,000", views.totalPriceText.text.toString())
        assertEquals("Down payment: ৳6,000", views.downPaymentText.text.toString())
        assertEquals("Paid: ৳12,000", views.paidAmountText.text.toString())
        assertEquals("Remaining: ৳12,000", views.remainingAmountText.text.toString())
        assertTrue(views.nextInstallmentText.text.startsWith("Next installment #2\n"))
        assertTrue(views.nextInstallmentText.text.endsWith(" • ৳6,000 • Pending"))
        assertEquals(3, views.installmentsContainer.childCount)
        val paidCard = views.installmentsContainer.getChildAt(0)
        val meta = paidCard.findViewById<TextView>(R.id.installmentPaymentMeta)
        assertEquals(View.VISIBLE, meta.visibility)
        assertTrue(meta.text.toString(), meta.text.matches(Regex("Paid \\d\\d \\w{3} \\d{4}, \\d+:15 [AP]M • Bkash • Ref TRX9")))
        val lastCard = views.installmentsContainer.getChildAt(2)
        assertEquals(View.GONE, lastCard.findViewById<TextView>(R.id.installmentPaymentMeta).visibility)
        assertEquals("Installment #3", lastCard.findViewById<TextView>(R.id.installmentTitle).text.toString())
        assertTrue(lastCard.findViewById<TextView>(R.id.installmentDue).text.endsWith(" • ৳6,000.50"))
        assertEquals(string(R.string.release_managed), views.releaseStatusText.text.toString())
        assertEquals("+880 1711-223344\nhelp@shop.test\n12 Elephant Road, Dhaka", views.shopContactText.text.toString())
        runSyncs()
        assertTrue(device.syncCount > 0)

        // A resume within 30 s does not reload; the refresh button does.
        device.customerName = "Karim Mia"
        controller.pause().resume()
        idle()
        assertEquals("Rahim Uddin", views.customerNameText.text.toString())
        views.refreshDashboardButton.performClick()
        controller.awaitDashboard()
        assertEquals("Karim Mia", views.customerNameText.text.toString())
        assertEquals(3, views.installmentsContainer.childCount)

        device.token = "revoked"
        views.refreshDashboardButton.performClick()
        controller.awaitDashboard()
        assertEquals(View.VISIBLE, views.dashboardError.visibility)
        assertEquals(string(R.string.dashboard_load_error), views.dashboardError.text.toString())
    }

    @Test
    fun dashboardFormatsOtherCurrencyAndUnreadableDates() {
        initWorkManager()
        val device = TestServer.activatedDevice().apply {
            currency = "USD"
            installments[1] = ShopServer.Installment(2, "2026-02-30", java.math.BigDecimal("150.5"))
        }
        val views = launch().also { it.awaitDashboard() }.views
        assertEquals("Total price: USD 24,000", views.totalPriceText.text.toString())
        assertEquals("Next installment #2\n2026-02-30 • USD 150.50 • Overdue", views.nextInstallmentText.text.toString())
        assertTrue(device.installments.size == views.installmentsContainer.childCount)
    }

    @Test
    fun contactButtonsOpenDialerAndWhatsAppOrHide() {
        initWorkManager()
        val device = TestServer.activatedDevice()
        val controller = launch().also { it.awaitDashboard() }
        while (nextStarted() != null) Unit
        controller.views.callShopButton.performClick()
        assertEquals(Intent.ACTION_DIAL, nextStarted()!!.also {
            assertEquals("tel:%2B880%201711-223344", it.dataString)
        }.action)
        controller.views.whatsappShopButton.performClick()
        assertEquals("https://wa.me/8801711223344", nextStarted()!!.dataString)

        device.supportPhone = null
        device.whatsappNumber = " "
        controller.views.refreshDashboardButton.performClick()
        controller.awaitDashboard()
        assertEquals(View.GONE, controller.views.callShopButton.visibility)
        assertEquals(View.GONE, controller.views.whatsappShopButton.visibility)
    }

    @Test
    fun powerSetupDialogShowsOnceAndAllowAsksForExemption() {
        initWorkManager()
        TestServer.activatedDevice()
        val controller = launch()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(dialog.isShowing)
        while (nextStarted() != null) Unit
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // Started activities come back newest first: App Info follows the exemption request.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, nextStarted()!!.action)
        val exemption = nextStarted()!!
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, exemption.action)
        assertEquals("package:${app.packageName}", exemption.dataString)

        controller.pause().resume()
        assertFalse(ShadowDialog.getLatestDialog() !== dialog)
    }
}
