/*
 * Declares the reads and writes ManagedPolicyController needs, each read paired with a write so
 * the controller can skip writes that already match and re-read to verify.
 * AndroidManagedPolicyGateway implements it over DevicePolicyManager.
 */
package com.talterex.app.provisioning

/** Testable seam over the platform DevicePolicyManager. */
interface ManagedPolicyGateway {
    val packageName: String
    val isDeviceOwner: Boolean
    fun lockTaskPackages(): Set<String>
    fun setLockTaskPackages(packages: Set<String>)
    val isUninstallBlocked: Boolean
    fun blockUninstall()
    fun hasRestriction(restriction: ManagedRestriction): Boolean
    fun addRestriction(restriction: ManagedRestriction)

    var isCameraDisabled: Boolean
    fun hasToggleableRestriction(restriction: ToggleableRestriction): Boolean
    fun setToggleableRestriction(restriction: ToggleableRestriction, enabled: Boolean)

    /** Package names of installed apps that are currently suspended. */
    fun suspendedPackages(): Set<String>
    fun setPackagesSuspended(packages: Set<String>, suspend: Boolean)
}
