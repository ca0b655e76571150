/*
 * Holds a shop's display and contact details, including currency, theme colour and logo URL.
 */
package com.talterex.app.network.models

/**
 * Every field is a nullable string, so any of them may be absent.
 */
data class PortalShop(
    val name: String?,
    val supportPhone: String?,
    val whatsappNumber: String?,
    val supportEmail: String?,
    val websiteUrl: String?,
    val address: String?,
    val currency: String?,
    val themeColor: String?,
    val logoUrl: String?,
)
