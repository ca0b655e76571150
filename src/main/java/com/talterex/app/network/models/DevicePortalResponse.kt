/*
 * Reply from devices/me. Every section is nullable, so callers must check each one before reading
 * it.
 */
package com.talterex.app.network.models

data class DevicePortalResponse(
    val success: Boolean,
    val generatedAt: String?,
    val customer: PortalCustomer?,
    val shop: PortalShop?,
    val device: PortalDevice?,
    val installmentPlan: PortalInstallmentPlan?,
    val release: PortalRelease?
)
