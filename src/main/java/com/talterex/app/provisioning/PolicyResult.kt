/*
 * Closed set of outcomes a policy application can report, one with a reason.
 */
package com.talterex.app.provisioning

sealed class PolicyResult {

    data object Applied : PolicyResult()

    data class Failed(val reason: PolicyFailure) : PolicyResult()

    data object NotOwner : PolicyResult()
}
