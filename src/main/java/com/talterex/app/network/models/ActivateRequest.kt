/*
 * JSON body for devices/activate; Gson omits fcmToken or imei when they are null.
 */
package com.talterex.app.network.models

data class ActivateRequest(
    val activationCode: String,
    val fcmToken: String?,
    val imei: String?,
    val isDeviceOwner: Boolean
)
