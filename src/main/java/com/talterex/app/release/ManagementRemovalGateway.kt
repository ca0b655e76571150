/*
 * Device-policy queries and actions that ManagementRemoval drives, independent of Android.
 */
package com.talterex.app.release

interface ManagementRemovalGateway {

    fun ownerActive(): Boolean

    fun adminActive(): Boolean

    fun removeAdmin()

    fun clearOwnOwnerPolicies()
}
