/*
 * Carries SIM guard flags; every default means disabled, unchanged, version zero.
 */
package com.talterex.app.network.models

data class SimGuardState(
    val enabled: Boolean = false,
    val baselineVersion: Long = 0,
    val changeDetected: Boolean = false
)
