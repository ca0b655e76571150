/*
 * Runs ManagedPolicyController over AndroidManagedPolicyGateway on Robolectric's
 * DevicePolicyManager. The app is made device owner first, and the results are read back through
 * the platform API under the app's admin component rather than through the gateway.
 */
package com.talterex.app

import com.talterex.app.provisioning.AndroidManagedPolicyGateway
import com.talterex.app.provisioning.DeviceControlState
import com.talterex.app.provisioning.ManagedPolicyController
import com.talterex.app.provisioning.PolicyResult
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class OwnerPoliciesTest {
    @Test
    fun ownerPoliciesAreAppliedAndVerified() {
        // This must come before reconcile, or the controller would answer NotOwner.
        makeOwner()
        val controller = ManagedPolicyController(AndroidManagedPolicyGateway(app))
        assertEquals(PolicyResult.Applied, controller.reconcile(true))
        val admin = TalteRexDeviceAdminReceiver.getComponentName(app)
        assertTrue(app.packageName in policyManager.getLockTaskPackages(admin))
        assertTrue(policyManager.isUninstallBlocked(admin, app.packageName))
        assertEquals(PolicyResult.Applied, controller.reconcileDeviceControls(DeviceControlState(camera = true, sms = true)))
        // Asking for camera=true through the controller must leave the platform reporting the
        // camera disabled.
        assertTrue(policyManager.getCameraDisabled(admin))
    }
}
