/*
 * Restrictions reconcile adds and verifies once activated, each mapped to a UserManager key.
 */
package com.talterex.app.provisioning

/** Owner-controlled security restrictions. */
enum class ManagedRestriction {
    FACTORY_RESET,
    SAFE_BOOT,
    ADD_USER,
    DEBUGGING_FEATURES,
}
