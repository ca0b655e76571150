/*
 * Device section of the devices/me reply; lockStatus and lastSeenAt stay raw strings.
 */
package com.talterex.app.network.models

data class PortalDevice(
    val brand: String?,
    val model: String?,
    val lockStatus: String?,
    val isDeviceOwner: Boolean,
    val lastSeenAt: String?
)
