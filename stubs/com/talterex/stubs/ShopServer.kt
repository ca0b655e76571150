/*
 * Sends every request through one dispatcher keyed on method and path, keeps devices in a
 * concurrent map under their activation code, finds a device by token by scanning that map, and
 * answers in JSON built by Gson, with 404 for any other path. Activation upper-cases the code and
 * succeeds only once per device; a later attempt still gets 200, but with success false. Sync and
 * portal run while holding the Device's lock, as lock, unlock and release do. A release counts as
 * done only when the app acknowledges the current releaseVersion with cleanup completed.
 */
package com.talterex.stubs

import com.google.gson.Gson
import com.google.gson.JsonObject
import java.math.BigDecimal
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest

/**
 * Stand-in for the shop's server, which can't be had here: a plain server on this machine
 * (MockWebServer) that answers the app's three calls from its own state. POST devices/activate
 * checks a registered device's code and issues its device token; GET devices/me and POST
 * devices/sync refuse an unknown x-device-token and otherwise answer from that device's state and
 * keep what the app sent. The shop's side (lock, unlock, release, plan) is set on [Device].
 */
class ShopServer {
    private val gson = Gson()
    private val devices = ConcurrentHashMap<String, Device>()
    val web = MockWebServer()

    /** One financed phone as the shop's server keeps it. */
    class Device(val activationCode: String) {
        @Volatile var token: String? = null
        var customerName = "Rahim Uddin"
        var customerPhone = "+8801711000000"
        var shopName = "Dhaka Mobile House"
        var supportPhone: String? = "+880 1711-223344"
        var whatsappNumber: String? = "+880 1711-223344"
        var supportEmail: String? = "help@shop.test"
        var address: String? = "12 Elephant Road, Dhaka"
        var currency = "BDT"
        var brand = "Tecno"
        var model = "Spark 20"
        var totalPrice = BigDecimal("24000")
        var downPayment = BigDecimal("6000")
        val installments = mutableListOf<Installment>()
        var releaseEligible = false

        // Sync state: what the server commands.
        @Volatile var locked = false
        @Volatile var commandVersion = 0L
        @Volatile var camera = false
        @Volatile var sms = false
        @Volatile var usb = false
        @Volatile var blockedApps: List<String> = emptyList()
        @Volatile var simGuardEnabled = false
        @Volatile var simBaselineVersion = 0L
        @Volatile var releaseVersion: Long? = null
        @Volatile var released = false

        // What the app sent.
        @Volatile var isDeviceOwner: Boolean? = null
        @Volatile var fcmToken: String? = null
        @Volatile var lat: Double? = null
        @Volatile var lng: Double? = null
        @Volatile var simChanged = false
        @Volatile var releaseAck: JsonObject? = null
        @Volatile var acceptLanguage: String? = null
        @Volatile var syncCount = 0

        fun lock() = synchronized(this) { locked = true; commandVersion++ }

        fun unlock() = synchronized(this) { locked = false; commandVersion++ }

        /** The shop releases the paid-off phone: a release takes the next command version. */
        fun release() = synchronized(this) { releaseVersion = ++commandVersion }

        fun nextPaymentDueDate(): String? =
            if (releaseVersion != null) null else installments.firstOrNull { it.paidDate == null }?.dueDate
    }

    class Installment(
        val number: Int,
        val dueDate: String,
        val amount: BigDecimal,
        var paidDate: String? = null,
        var method: String? = null,
        var transactionRef: String? = null,
    )

    init {
        web.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse = handle(request)
        }
    }

    fun start(): ShopServer = apply { web.start() }

    /** The base URL the app takes (ApiClient's talterex.apiBaseUrl). */
    fun baseUrl(): String = web.url("/api/").toString()

    fun register(device: Device): Device = device.also { devices[it.activationCode] = it }

    fun clear() = devices.clear()

    private fun byToken(request: RecordedRequest): Device? {
        val token = request.getHeader("x-device-token") ?: return null
        return devices.values.firstOrNull { it.token == token }
    }

    private fun handle(request: RecordedRequest): MockResponse {
        val body = request.body.readUtf8().takeIf { it.isNotBlank() }
            ?.let { gson.fromJson(it, JsonObject::class.java) } ?: JsonObject()
        val path = request.path?.substringBefore('?')
        return when ("${request.method} $path") {
            "POST /api/devices/activate" -> activate(body)
            "GET /api/devices/me" ->
                byToken(request)?.also { it.acceptLanguage = request.getHeader("Accept-Language") }
                    ?.let { json(200, portal(it)) } ?: refused()
            "POST /api/devices/sync" ->
                byToken(request)?.also { it.acceptLanguage = request.getHeader("Accept-Language") }
                    ?.let { json(200, sync(it, body)) } ?: refused()
            else -> json(404, mapOf("success" to false, "message" to "Not found"))
        }
    }

    private fun refused() = json(401, mapOf("success" to false, "message" to "Unknown device"))

    private fun activate(body: JsonObject): MockResponse {
        val code = body.get("activationCode")?.asString.orEmpty().uppercase()
        val device = devices[code]
        if (device == null || device.token != null) {
            return json(200, mapOf("success" to false, "message" to "Invalid or used activation code"))
        }
        device.token = UUID.randomUUID().toString()
        device.isDeviceOwner = body.get("isDeviceOwner")?.asBoolean
        device.fcmToken = body.get("fcmToken")?.takeIf { !it.isJsonNull }?.asString
        return json(200, mapOf("success" to true, "message" to "Activated", "deviceToken" to device.token))
    }

    private fun sync(device: Device, body: JsonObject): Map<String, Any?> = synchronized(device) {
        device.syncCount++
        body.get("fcmToken")?.takeIf { !it.isJsonNull }?.let { device.fcmToken = it.asString }
        body.get("lat")?.takeIf { !it.isJsonNull }?.let { device.lat = it.asDouble }
        body.get("lng")?.takeIf { !it.isJsonNull }?.let { device.lng = it.asDouble }
        device.simChanged = body.get("simChanged")?.asBoolean ?: false
        body.getAsJsonObject("releaseAck")?.let { ack ->
            device.releaseAck = ack
            if (ack.get("appliedVersion")?.asLong == device.releaseVersion &&
                ack.get("cleanupCompleted")?.asBoolean == true
            ) device.released = true
        }
        mapOf(
            "success" to true,
            "shouldBeLocked" to device.locked,
            "commandVersion" to device.commandVersion,
            "managementStatus" to managementStatus(device),
            "releaseVersion" to device.releaseVersion,
            "restrictions" to mapOf("camera" to device.camera, "sms" to device.sms, "usb" to device.usb),
            "blockedApps" to device.blockedApps,
            "simGuard" to mapOf(
                "enabled" to device.simGuardEnabled,
                "baselineVersion" to device.simBaselineVersion,
                "changeDetected" to device.simChanged,
            ),
            "nextPaymentDueDate" to device.nextPaymentDueDate(),
        )
    }

    private fun managementStatus(device: Device) = when {
        device.released -> "released"
        device.releaseVersion != null -> "release_pending"
        else -> "managed"
    }

    private fun portal(device: Device): Map<String, Any?> = synchronized(device) {
        val paid = device.installments.filter { it.paidDate != null }
        val installmentPaid = paid.fold(BigDecimal.ZERO) { sum, it -> sum + it.amount }
        val totalPaid = device.downPayment + installmentPaid
        val next = device.installments.firstOrNull { it.paidDate == null }
        val today = java.time.LocalDate.now().toString()
        fun statusOf(item: Installment) = when {
            item.paidDate != null -> "paid"
            item.dueDate < today -> "overdue"
            else -> "pending"
        }
        mapOf(
            "success" to true,
            "generatedAt" to java.time.Instant.now().toString(),
            "customer" to mapOf("name" to device.customerName, "phone" to device.customerPhone),
            "shop" to mapOf(
                "name" to device.shopName,
                "supportPhone" to device.supportPhone,
                "whatsappNumber" to device.whatsappNumber,
                "supportEmail" to device.supportEmail,
                "address" to device.address,
                "currency" to device.currency,
            ),
            "device" to mapOf(
                "brand" to device.brand,
                "model" to device.model,
                "lockStatus" to if (device.locked) "locked" else "active",
                "isDeviceOwner" to (device.isDeviceOwner ?: false),
            ),
            "installmentPlan" to if (device.installments.isEmpty()) null else mapOf(
                "id" to 1,
                "status" to if (next == null) "completed" else "active",
                "totalPrice" to device.totalPrice.toPlainString(),
                "downPayment" to device.downPayment.toPlainString(),
                "monthlyAmount" to device.installments.first().amount.toPlainString(),
                "durationMonths" to device.installments.size,
                "installmentPaidAmount" to installmentPaid.toPlainString(),
                "totalPaidAmount" to totalPaid.toPlainString(),
                "remainingAmount" to (device.totalPrice - totalPaid).toPlainString(),
                "nextPayment" to next?.let {
                    mapOf(
                        "installmentNumber" to it.number,
                        "dueDate" to it.dueDate,
                        "amount" to it.amount.toPlainString(),
                        "status" to statusOf(it),
                    )
                },
                "installments" to device.installments.map {
                    mapOf(
                        "id" to it.number,
                        "installmentNumber" to it.number,
                        "dueDate" to it.dueDate,
                        "amount" to it.amount.toPlainString(),
                        "paidAmount" to it.paidDate?.let { _ -> it.amount.toPlainString() },
                        "paidDate" to it.paidDate,
                        "status" to statusOf(it),
                        "method" to it.method,
                        "transactionRef" to it.transactionRef,
                    )
                },
            ),
            "release" to mapOf(
                "eligible" to (device.releaseEligible || next == null),
                "state" to when (managementStatus(device)) {
                    "managed" -> null
                    else -> managementStatus(device)
                },
            ),
        )
    }

    private fun json(code: Int, body: Any): MockResponse = MockResponse()
        .setResponseCode(code)
        .setHeader("Content-Type", "application/json")
        .setBody(gson.toJson(body))
}
