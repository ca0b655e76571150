/*
 * Every field has a default, so missing flags stay false.
 */
package com.talterex.app.network.models

data class DeviceRestrictions(
    val camera: Boolean = false,
    val sms: Boolean = false,
    val usb: Boolean = false
)
