/*
 * Customer name and phone from the devices/me reply; either may be null.
 */
package com.talterex.app.network.models

data class PortalCustomer(
    val name: String?,
    val phone: String?
)
