package com.talterex.app.provisioning

/** Desired state for the three owner-gated device controls. */
data class DeviceControlState(
    val camera: Boolean = false,
    val sms: Boolean = false,
    val usb: Boolean = false,
)
