/*
 * Handles device activation, then shows an installment dashboard fetched from the server. On
 * launch and on every resume, an activated device re-applies the managed policy, refreshes its
 * messaging token, starts a one-off sync and reloads the portal. A device that is not yet
 * activated waits for a six-digit code and a consent tick before it calls the activation endpoint.
 * A successful activation stores the device token that loadDashboard needs and then replaces the
 * activation group with the dashboard group. The render helpers fill the plan, the installment
 * rows, the release state and the shop contact from one portal response, using one currency code
 * and locale-aware formatters.
 */
package com.talterex.app

import android.Manifest
import android.app.admin.DevicePolicyManager
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.content.ContextCompat
import androidx.core.os.LocaleListCompat
import androidx.lifecycle.lifecycleScope
import com.google.firebase.messaging.FirebaseMessaging
import com.talterex.app.databinding.ActivityMainBinding
import com.talterex.app.network.ApiClient
import com.talterex.app.network.models.ActivateRequest
import com.talterex.app.network.models.DevicePortalResponse
import com.talterex.app.network.models.PortalInstallment
import com.talterex.app.network.models.PortalInstallmentPlan
import com.talterex.app.network.models.PortalShop
import com.talterex.app.provisioning.AndroidManagedPolicyGateway
import com.talterex.app.provisioning.ManagedPolicyController
import com.talterex.app.provisioning.PolicyResult
import com.talterex.app.sync.SyncWorker
import com.talterex.app.util.PowerUtils
import com.talterex.app.util.Prefs
import java.math.BigDecimal
import java.text.NumberFormat
import java.text.SimpleDateFormat
import java.util.Locale
import kotlinx.coroutines.launch

class MainActivity : AppCompatActivity() {

    private lateinit var binding: ActivityMainBinding
    /**
     * Wall-clock start time of the last dashboard request, used to throttle loads that are not
     * forced; it starts at 0, so the first load is never throttled.
     */
    private var lastDashboardLoadAt = 0L
    /**
     * Limits the policy-failure toast to once per activity instance, because reconciliation runs
     * again on every resume.
     */
    private var policyFailureShown = false

    /**
     * Registered while the activity is constructed, as the result API requires; the callback is
     * empty, so activation goes ahead whether or not the user grants anything.
     */
    private val permissionLauncher = registerForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions()
    ) { }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(binding.root)

        binding.languageBnButton.setOnClickListener { setAppLanguage("bn") }
        binding.languageEnButton.setOnClickListener { setAppLanguage("en") }
        binding.refreshDashboardButton.setOnClickListener { loadDashboard(forceRefresh = true) }

        updateAdminStatusUi()
        updateAdminActionVisibility()
        binding.firebaseWarning.visibility = View.VISIBLE
        binding.enableAdminButton.setOnClickListener { requestDeviceAdmin() }

        // Activated devices return before the activate button gets a listener, so the activation
        // form does nothing in this case.
        if (Prefs.isActivated(this)) {
            reconcileActivatedManagement()
            refreshFirebaseTokenAndSync()
            showActivatedPortal(forceRefresh = true)
            return
        }

        binding.activateButton.setOnClickListener {
            val code = binding.codeInput.text.toString().trim()
            // Only the length is checked here, so any six characters left after trimming are sent
            // and the server judges whether the code is valid.
            if (code.length != 6) {
                showError(getString(R.string.error_invalid_code))
                return@setOnClickListener
            }
            if (!binding.consentCheckBox.isChecked) {
                showError(getString(R.string.error_consent_required))
                return@setOnClickListener
            }
            // The permission dialog is launched and activation starts at once, without waiting for
            // the user's answer.
            requestNeededPermissions()
            activateDevice(code)
        }
    }

    private fun setAppLanguage(languageTag: String) {
        // Setting application locales through AppCompat recreates the activity, so onCreate runs
        // again and the UI is rebuilt in the chosen language.
        AppCompatDelegate.setApplicationLocales(LocaleListCompat.forLanguageTags(languageTag))
    }

    private fun requestNeededPermissions() {
        // Fine location is always requested; POST_NOTIFICATIONS is a runtime permission only from
        // API 33, hence the version check. Only permissions not yet granted are launched, and no
        // dialog appears when none are missing.
        val perms = mutableListOf(Manifest.permission.ACCESS_FINE_LOCATION)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            perms.add(Manifest.permission.POST_NOTIFICATIONS)
        }
        val needed = perms.filter {
            ContextCompat.checkSelfPermission(this, it) != PackageManager.PERMISSION_GRANTED
        }
        if (needed.isNotEmpty()) {
            permissionLauncher.launch(needed.toTypedArray())
        }
    }

    private fun updateAdminStatusUi() {
        // Device owner is checked before plain admin, so a device that holds both shows the owner
        // status.
        binding.adminStatusText.text = when {
            TalteRexDeviceAdminReceiver.isDeviceOwner(this) ->
                getString(R.string.status_device_owner)
            TalteRexDeviceAdminReceiver.isAdminActive(this) ->
                getString(R.string.status_device_admin)
            else ->
                getString(R.string.status_admin_inactive)
        }
    }

    private fun updateAdminActionVisibility() {
        // The enable button is hidden once either level of management is held.
        val managed = TalteRexDeviceAdminReceiver.isDeviceOwner(this) ||
            TalteRexDeviceAdminReceiver.isAdminActive(this)
        binding.enableAdminButton.visibility = if (managed) View.GONE else View.VISIBLE
    }

    /**
     * The result of the system admin prompt is not awaited; when the user comes back, onResume
     * refreshes the status text and the button visibility.
     */
    private fun requestDeviceAdmin() {
        val intent = Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN).apply {
            putExtra(
                DevicePolicyManager.EXTRA_DEVICE_ADMIN,
                TalteRexDeviceAdminReceiver.getComponentName(this@MainActivity)
            )
            putExtra(
                DevicePolicyManager.EXTRA_ADD_EXPLANATION,
                getString(R.string.device_admin_explanation)
            )
        }
        startActivity(intent)
    }

    override fun onResume() {
        super.onResume()
        // A locked device hands over to LockActivity and skips all other resume work, unless
        // management has been stopped, which overrides the lock.
        if (Prefs.isLocked(this) && !Prefs.managementStopped(this)) {
            LockActivity.show(this)
            return
        }

        updateAdminStatusUi()
        updateAdminActionVisibility()

        if (Prefs.isActivated(this)) {
            reconcileActivatedManagement()
            refreshFirebaseTokenAndSync()
            promptPowerSetupIfNeeded()
            // The load is not forced, so the throttle applies. Right after onCreate's forced load,
            // this call comes within 30 s and returns early, which avoids a double request.
            if (binding.dashboardGroup.visibility == View.VISIBLE) {
                loadDashboard(forceRefresh = false)
            }
        }
    }

    private fun reconcileActivatedManagement() {
        // Once management is stopped, the policy is no longer re-applied and no failure toast can
        // appear.
        if (Prefs.managementStopped(this)) return
        val result = ManagedPolicyController(AndroidManagedPolicyGateway(this))
            .reconcile(true)
        if (result is PolicyResult.Failed && !policyFailureShown) {
            policyFailureShown = true
            Toast.makeText(this, R.string.provisioning_policy_failed, Toast.LENGTH_LONG).show()
        }
    }

    private fun promptPowerSetupIfNeeded() {
        // The flag is set before the dialog shows, so the prompt appears at most once even if the
        // user taps Later. Devices that are already exempt are marked without seeing any dialog.
        if (Prefs.hasPromptedPowerSetup(this)) return
        if (PowerUtils.isIgnoringBatteryOptimizations(this)) {
            Prefs.markPowerSetupPrompted(this)
            return
        }
        Prefs.markPowerSetupPrompted(this)
        AlertDialog.Builder(this)
            .setTitle(R.string.power_setup_title)
            .setMessage(R.string.power_setup_message)
            .setCancelable(false)
            .setPositiveButton(R.string.power_setup_allow) { _, _ ->
                PowerUtils.requestIgnoreBatteryOptimizations(this)
                PowerUtils.openAutoStartSettings(this)
            }
            .setNegativeButton(R.string.power_setup_later, null)
            .show()
    }

    private fun refreshFirebaseTokenAndSync() {
        // Fetching the token is asynchronous, while runOnce is called at once, so this sync may
        // run before the new token is saved.
        if (BuildConfig.FIREBASE_CONFIGURED) {
            FirebaseMessaging.getInstance().token.addOnSuccessListener { token ->
                Prefs.saveFcmToken(this, token)
            }
        }
        SyncWorker.runOnce(this)
    }

    private fun activateDevice(code: String) {
        binding.activateButton.isEnabled = false
        binding.errorText.visibility = View.GONE
        // No messaging token is passed here; refreshFirebaseTokenAndSync saves the token
        // separately on later launches and resumes.
        performActivation(code, null)
    }

    private fun performActivation(code: String, fcmToken: String?) {
        // Owner status is read on the main thread before the coroutine starts and is sent along
        // with the activation code.
        val isOwner = TalteRexDeviceAdminReceiver.isDeviceOwner(this)

        lifecycleScope.launch {
            try {
                val response = ApiClient.service.activate(
                    ActivateRequest(code, fcmToken, null, isOwner)
                )
                val body = response.body()
                // Both an HTTP success and success == true in the body are required; a 2xx reply
                // with success false shows the server's message, or a generic one if there is
                // none.
                if (response.isSuccessful && body?.success == true) {
                    val token = body.deviceToken
                    if (!token.isNullOrBlank()) {
                        Prefs.saveDeviceToken(this@MainActivity, token)
                        fcmToken?.let { Prefs.saveFcmToken(this@MainActivity, it) }
                        // The token is saved before showActivatedPortal runs, because
                        // loadDashboard returns early when no device token is stored.
                        reconcileActivatedManagement()
                        SyncWorker.schedule(this@MainActivity)
                        showActivatedPortal(forceRefresh = true)
                    } else {
                        showError(getString(R.string.error_no_device_token))
                    }
                } else {
                    showError(body?.message ?: getString(R.string.error_activation_failed))
                }
            } catch (e: Exception) {
                // Any exception from the call or from parsing ends in the same connection-error
                // text.
                showError(getString(R.string.error_server_connection))
            } finally {
                // Runs on every outcome; on success the button is re-enabled even though its group
                // is already hidden.
                binding.activateButton.isEnabled = true
            }
        }
    }

    private fun showError(message: String) {
        binding.errorText.text = message
        binding.errorText.visibility = View.VISIBLE
    }

    private fun showActivatedPortal(forceRefresh: Boolean) {
        binding.activationGroup.visibility = View.GONE
        binding.dashboardGroup.visibility = View.VISIBLE
        loadDashboard(forceRefresh)
    }

    private fun loadDashboard(forceRefresh: Boolean) {
        val now = System.currentTimeMillis()
        // Example: a non-forced call 10,000 ms after the last start returns here, while one at
        // 30,000 ms or later goes ahead; forced calls always pass.
        if (!forceRefresh && now - lastDashboardLoadAt < DASHBOARD_REFRESH_MIN_INTERVAL_MS) return
        // Without a stored device token, nothing is requested and the loading state stays as it
        // was.
        val token = Prefs.getDeviceToken(this) ?: return

        // The timestamp is set before the request, so a failed load also starts the 30 s throttle
        // window.
        lastDashboardLoadAt = now
        binding.dashboardLoading.visibility = View.VISIBLE
        binding.dashboardError.visibility = View.GONE
        binding.refreshDashboardButton.isEnabled = false

        lifecycleScope.launch {
            try {
                val response = ApiClient.service.getDevicePortal(token)
                val portal = response.body()
                if (response.isSuccessful && portal?.success == true) {
                    renderDashboard(portal)
                } else {
                    showDashboardError()
                }
            } catch (e: Exception) {
                showDashboardError()
            } finally {
                binding.dashboardLoading.visibility = View.GONE
                binding.refreshDashboardButton.isEnabled = true
            }
        }
    }

    private fun renderDashboard(data: DevicePortalResponse) {
        val customer = data.customer
        val shop = data.shop
        val device = data.device

        binding.customerNameText.text = customer?.name.orEmpty()
        binding.shopNameText.text = "${getString(R.string.shop_label)}: ${shop?.name.orEmpty()}"
        // Brand and model are joined with a space and blank parts are dropped; if both are
        // missing, "-" is shown.
        binding.deviceModelText.text = "${getString(R.string.device_label)}: ${
            listOf(device?.brand, device?.model)
                .filter { !it.isNullOrBlank() }
                .joinToString(" ")
                .ifBlank { "-" }
        }"

        val lockStatus = device?.lockStatus
        // A null or unknown status falls back to the active text; renderRelease may overwrite this
        // text later in the same render.
        binding.managementStatusText.text = when (lockStatus) {
            "locked" -> getString(R.string.management_locked)
            "pending_activation" -> getString(R.string.management_pending)
            else -> getString(R.string.management_active)
        }
        binding.managementStatusText.setTextColor(
            when (lockStatus) {
                "locked" -> Color.parseColor("#B42318")
                "pending_activation" -> Color.parseColor("#B54708")
                else -> Color.parseColor("#067647")
            }
        )

        // The currency defaults to BDT when there is no shop or the shop has no currency.
        val currencyCode = shop?.currency ?: "BDT"
        renderPlan(data.installmentPlan, currencyCode)
        // If the release object is missing, the state counts as not eligible with a null state.
        renderRelease(data.release?.eligible ?: false, data.release?.state)
        renderShopContact(shop)
    }

    private fun renderPlan(plan: PortalInstallmentPlan?, currencyCode: String) {
        // Old rows are cleared first, so repeated loads replace the list rather than add to it.
        binding.installmentsContainer.removeAllViews()
        if (plan == null) {
            binding.planStatusText.text = getString(R.string.no_installment_plan)
            binding.totalPriceText.text = ""
            binding.downPaymentText.text = ""
            binding.paidAmountText.text = ""
            binding.remainingAmountText.text = ""
            binding.nextInstallmentText.text = getString(R.string.no_installment_plan)
            addEmptyInstallmentState()
            return
        }

        binding.planStatusText.text =
            "${getString(R.string.plan_status_label)}: ${planStatusLabel(plan.status)}"
        binding.totalPriceText.text =
            "${getString(R.string.total_price_label)}: ${formatMoney(plan.totalPrice, currencyCode)}"
        binding.downPaymentText.text =
            "${getString(R.string.down_payment_label)}: ${formatMoney(plan.downPayment, currencyCode)}"
        binding.paidAmountText.text =
            "${getString(R.string.paid_amount_label)}: ${formatMoney(plan.totalPaidAmount, currencyCode)}"
        binding.remainingAmountText.text =
            "${getString(R.string.remaining_amount_label)}: ${formatMoney(plan.remainingAmount, currencyCode)}"

        val next = plan.nextPayment
        binding.nextInstallmentText.text = if (next == null) {
            getString(R.string.no_pending_installment)
        } else {
            "${getString(R.string.next_installment_label)} #${next.installmentNumber}\n" +
                "${formatDate(next.dueDate)} • ${formatMoney(next.amount, currencyCode)} • ${statusLabel(next.status)}"
        }

        // An empty installment list shows the same placeholder as a missing plan.
        if (plan.installments.isEmpty()) {
            addEmptyInstallmentState()
        } else {
            plan.installments.forEach { addInstallmentRow(it, currencyCode) }
        }
    }

    private fun addEmptyInstallmentState() {
        binding.installmentsContainer.addView(TextView(this).apply {
            text = getString(R.string.no_installment_plan)
            setTextColor(Color.parseColor("#5F6368"))
            setPadding(8, 12, 8, 12)
        })
    }

    private fun addInstallmentRow(item: PortalInstallment, currencyCode: String) {
        val view = layoutInflater.inflate(
            R.layout.item_portal_installment,
            binding.installmentsContainer,
            false
        )
        val title = view.findViewById<TextView>(R.id.installmentTitle)
        val status = view.findViewById<TextView>(R.id.installmentStatus)
        val due = view.findViewById<TextView>(R.id.installmentDue)
        val paymentMeta = view.findViewById<TextView>(R.id.installmentPaymentMeta)

        title.text = getString(R.string.installment_number, item.installmentNumber)
        status.text = statusLabel(item.status)
        // Any status other than paid or overdue gets the third colour, matching statusLabel's
        // pending fallback.
        status.setTextColor(
            when (item.status) {
                "paid" -> Color.parseColor("#067647")
                "overdue" -> Color.parseColor("#B42318")
                else -> Color.parseColor("#B54708")
            }
        )
        due.text = getString(
            R.string.due_amount_line,
            formatDate(item.dueDate),
            formatMoney(item.amount, currencyCode)
        )

        if (item.status == "paid") {
            // Only the first character is upper-cased, so "cash" becomes "Cash"; a null method
            // shows "-".
            val methodLabel = item.method?.replaceFirstChar { char ->
                char.uppercase()
            } ?: "-"
            // A null or blank reference gives an empty suffix, so the payment line ends after the
            // method.
            val refSuffix = item.transactionRef
                ?.takeIf { it.isNotBlank() }
                ?.let { getString(R.string.transaction_ref_suffix, it) }
                .orEmpty()
            paymentMeta.text = getString(
                R.string.payment_meta,
                formatDateTime(item.paidDate),
                methodLabel,
                refSuffix
            )
            paymentMeta.visibility = View.VISIBLE
        } else {
            paymentMeta.visibility = View.GONE
        }
        binding.installmentsContainer.addView(view)
    }

    private fun renderRelease(eligible: Boolean, state: String?) {
        // Local Prefs flags can override the server state, and released is checked before pending.
        // Both of these branches overwrite the management text set by renderDashboard and leave
        // the release text colour unchanged.
        if (state == "released" || Prefs.isReleased(this)) {
            val completed = getString(R.string.release_complete)
            binding.releaseStatusText.text = completed
            binding.managementStatusText.text = completed
        } else if (state == "release_pending" || Prefs.managementStopped(this)) {
            val pending = getString(R.string.release_pending)
            binding.releaseStatusText.text = pending
            binding.managementStatusText.text = pending
            // While a release is pending, every render starts another one-off sync.
            SyncWorker.runOnce(this)
        } else {
            binding.releaseStatusText.text = if (eligible) {
                getString(R.string.release_ready)
            } else {
                getString(R.string.release_managed)
            }
            binding.releaseStatusText.setTextColor(
                Color.parseColor(if (eligible) "#067647" else "#475467")
            )
        }
    }

    private fun renderShopContact(shop: PortalShop?) {
        // Blank fields are dropped; a shop with only a phone and an address shows two lines.
        val contactLines = listOfNotNull(
            shop?.supportPhone?.takeIf { it.isNotBlank() },
            shop?.supportEmail?.takeIf { it.isNotBlank() },
            shop?.address?.takeIf { it.isNotBlank() }
        )
        binding.shopContactText.text = if (contactLines.isEmpty()) {
            getString(R.string.shop_contact_unavailable)
        } else {
            contactLines.joinToString("\n")
        }

        // The trimmed phone is captured by the listener, which is replaced on each render, so a
        // tap always dials the latest value.
        val phone = shop?.supportPhone?.trim().orEmpty()
        binding.callShopButton.visibility = if (phone.isBlank()) View.GONE else View.VISIBLE
        binding.callShopButton.setOnClickListener {
            if (phone.isNotBlank()) {
                // The number is URI-encoded, so characters such as spaces or a plus sign stay
                // inside the tel: URI.
                startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:${Uri.encode(phone)}")))
            }
        }

        // Only digits are kept, so "+12 345" becomes "12345"; if no digits remain, the button is
        // hidden.
        val whatsapp = shop?.whatsappNumber?.filter { it.isDigit() }.orEmpty()
        binding.whatsappShopButton.visibility = if (whatsapp.isBlank()) View.GONE else View.VISIBLE
        binding.whatsappShopButton.setOnClickListener {
            if (whatsapp.isNotBlank()) {
                launchExternalUri("https://wa.me/$whatsapp")
            }
        }
    }

    private fun launchExternalUri(url: String) {
        // runCatching swallows the failure when no app can open the link, so the tap simply does
        // nothing.
        runCatching {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        }
    }

    private fun showDashboardError() {
        binding.dashboardError.text = getString(R.string.dashboard_load_error)
        binding.dashboardError.visibility = View.VISIBLE
    }

    private fun formatMoney(raw: String?, currency: String): String {
        // A null or unparseable amount is shown as zero.
        val amount = raw?.toBigDecimalOrNull() ?: BigDecimal.ZERO
        val numberFormat = NumberFormat.getNumberInstance(currentLocale()).apply {
            // Example: "1500.00" strips to scale −2, so no decimals are shown ("1,500" in an
            // English locale); "1500.5" has scale 1, so two decimals are shown ("1,500.50").
            minimumFractionDigits = if (amount.stripTrailingZeros().scale() > 0) 2 else 0
            maximumFractionDigits = 2
        }
        // BDT gets a currency-symbol prefix with no space; any other code is put in front followed
        // by a space, as in "USD 12".
        val prefix = if (currency.equals("BDT", ignoreCase = true)) "৳" else "$currency "
        return "$prefix${numberFormat.format(amount)}"
    }

    private fun formatDate(raw: String?): String {
        if (raw.isNullOrBlank()) return "-"
        return runCatching {
            // Non-lenient parsing rejects impossible values such as month 13; the exception is
            // caught and the raw text is shown unchanged.
            val parsed = SimpleDateFormat("yyyy-MM-dd", Locale.US).apply { isLenient = false }
                .parse(raw)
            if (parsed == null) {
                raw
            } else {
                SimpleDateFormat("dd MMM yyyy", currentLocale()).format(parsed)
            }
        }.getOrDefault(raw)
    }

    private fun formatDateTime(raw: String?): String {
        if (raw.isNullOrBlank()) return "-"
        // The first 19 characters keep the date and time up to the seconds, dropping fractional
        // seconds or a zone suffix before the strict parse.
        val normalized = raw.take(19)
        return runCatching {
            val parsed = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).apply {
                isLenient = false
            }.parse(normalized)
            if (parsed == null) {
                raw
            } else {
                SimpleDateFormat("dd MMM yyyy, h:mm a", currentLocale()).format(parsed)
            }
        }.getOrElse { formatDate(raw.take(10)) }
    }

    private fun statusLabel(status: String?): String = when (status) {
        "paid" -> getString(R.string.paid)
        "overdue" -> getString(R.string.overdue)
        else -> getString(R.string.pending)
    }

    private fun planStatusLabel(status: String?): String = when (status) {
        "completed" -> getString(R.string.plan_completed)
        "defaulted" -> getString(R.string.plan_defaulted)
        else -> getString(R.string.plan_active)
    }

    /**
     * The first locale of the current configuration, which reflects the language chosen through
     * setAppLanguage.
     */
    private fun currentLocale(): Locale = resources.configuration.locales[0]

    companion object {
        /**
         * 30 seconds, the shortest gap between the starts of two non-forced dashboard loads.
         */
        private const val DASHBOARD_REFRESH_MIN_INTERVAL_MS = 30_000L
    }
}
