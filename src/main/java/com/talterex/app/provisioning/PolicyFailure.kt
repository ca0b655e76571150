/*
 * Reasons a reconcile fails: SecurityException, other RuntimeException, or a mismatch on re-read.
 */
package com.talterex.app.provisioning

enum class PolicyFailure {
    ACCESS_DENIED,
    PLATFORM_FAILURE,
    VERIFICATION_FAILED,
}
