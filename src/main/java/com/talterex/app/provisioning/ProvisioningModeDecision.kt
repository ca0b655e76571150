/*
 * Two-way outcome of choosing a provisioning mode.
 */
package com.talterex.app.provisioning

sealed class ProvisioningModeDecision {

    data object FullyManaged : ProvisioningModeDecision()

    data object Unsupported : ProvisioningModeDecision()
}
