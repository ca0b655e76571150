/*
 * Chooses fully managed provisioning unless a non-null allowed-mode list omits that mode; a null
 * list yields FullyManaged.
 */
package com.talterex.app.provisioning

class ProvisioningModeSelector(private val fullyManagedMode: Int) {

    fun select(allowedModes: List<Int>?): ProvisioningModeDecision {
        if (allowedModes != null && fullyManagedMode !in allowedModes) {
            return ProvisioningModeDecision.Unsupported
        }
        return ProvisioningModeDecision.FullyManaged
    }
}
