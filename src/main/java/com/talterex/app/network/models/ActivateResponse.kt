/*
 * Reply from devices/activate, in which deviceToken may be null even when a reply arrives.
 */
package com.talterex.app.network.models

data class ActivateResponse(
    val success: Boolean,
    val message: String?,
    val deviceToken: String?
)
