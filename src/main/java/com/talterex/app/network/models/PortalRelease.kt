/*
 * Carries a required eligibility flag alongside an optional state string.
 */
package com.talterex.app.network.models

data class PortalRelease(val eligible: Boolean, val state: String?)
