/*
 * Covers the two provisioning activities under Robolectric. GetProvisioningModeActivity answers
 * the setup wizard's request for a provisioning mode. PolicyComplianceActivity is tested by
 * clicking its continue button and reading its status text, with views found by walking the
 * window's view tree rather than by id. One test moves the device from non-owner, to owner without
 * an active admin, to full owner, retrying on the same screen.
 */
package com.talterex.app

import android.app.Activity
import android.app.admin.DeviceAdminReceiver
import android.app.admin.DevicePolicyManager
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import com.talterex.app.provisioning.GetProvisioningModeActivity
import com.talterex.app.provisioning.PolicyComplianceActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ProvisioningTest {

    /**
     * A null list leaves the allowed-modes extra out entirely. The activity finishes during
     * create, and its result code and data are returned.
     */
    private fun provisioningMode(allowed: ArrayList<Int>?): Pair<Int, Intent?> {
        val intent = Intent(DevicePolicyManager.ACTION_GET_PROVISIONING_MODE)
        allowed?.let { intent.putIntegerArrayListExtra(DevicePolicyManager.EXTRA_PROVISIONING_ALLOWED_PROVISIONING_MODES, it) }
        val activity = Robolectric.buildActivity(GetProvisioningModeActivity::class.java, intent).create().get()
        assertTrue(activity.isFinishing)
        return shadowOf(activity).resultCode to shadowOf(activity).resultIntent
    }

    @Test
    fun setupWizardGetsFullyManagedModeOnlyWhenAllowed() {
        // The list holds the fully managed mode plus 2, so the reply is OK and names the fully
        // managed mode.
        val (code, data) = provisioningMode(arrayListOf(DevicePolicyManager.PROVISIONING_MODE_FULLY_MANAGED_DEVICE, 2))
        assertEquals(Activity.RESULT_OK, code)
        assertEquals(
            DevicePolicyManager.PROVISIONING_MODE_FULLY_MANAGED_DEVICE,
            data!!.getIntExtra(DevicePolicyManager.EXTRA_PROVISIONING_MODE, -1),
        )
        // With no list the reply is OK; a list holding only 2 is cancelled.
        assertEquals(Activity.RESULT_OK, provisioningMode(null).first)
        assertEquals(Activity.RESULT_CANCELED, provisioningMode(arrayListOf(2)).first)
    }

    private class Compliance(val activity: PolicyComplianceActivity) {
        val views get() = (activity.window.decorView as ViewGroup)
        /**
         * single throws unless exactly one button carries that label.
         */
        fun button(text: Int) = all().filterIsInstance<Button>().single { it.text == activity.getString(text) }
        /**
         * The status is the third TextView in tree order that is not a Button, so adding or
         * reordering text views in the layout shifts this index.
         */
        fun status() = all().filterIsInstance<TextView>().filter { it !is Button }[2].text.toString()
        fun all(): List<View> {
            // Walks depth-first and lists each parent before its children.
            fun walk(v: View): List<View> =
                if (v is ViewGroup) listOf(v) + (0 until v.childCount).flatMap { walk(v.getChildAt(it)) } else listOf(v)
            return walk(views)
        }
    }

    /**
     * setup() takes the activity through create, start and resume, so its views exist before any
     * click.
     */
    private fun compliance(action: String) = Compliance(
        Robolectric.buildActivity(PolicyComplianceActivity::class.java, Intent(action)).setup().get()
    )

    @Test
    fun complianceScreenAppliesPoliciesOrLetsUserRetry() {
        // With no owner, the screen shows not_owner, keeps the button enabled and stays open so
        // the user can retry.
        val notOwner = compliance(DevicePolicyManager.ACTION_ADMIN_POLICY_COMPLIANCE)
        notOwner.button(R.string.provisioning_continue).performClick()
        assertEquals(app.getString(R.string.provisioning_not_owner), notOwner.status())
        assertTrue(notOwner.button(R.string.provisioning_continue).isEnabled)
        assertFalse(notOwner.activity.isFinishing)

        // On an activated phone, an owner whose admin was removed is refused by the platform.
        TestServer.activatedDevice()
        shadowOf(policyManager).setDeviceOwner(TalteRexDeviceAdminReceiver.getComponentName(app))
        policyManager.removeActiveAdmin(TalteRexDeviceAdminReceiver.getComponentName(app))
        val failed = compliance(DevicePolicyManager.ACTION_ADMIN_POLICY_COMPLIANCE)
        failed.button(R.string.provisioning_continue).performClick()
        // The status reports the policy failure, and the button stays enabled for another try.
        assertEquals(app.getString(R.string.provisioning_policy_failed), failed.status())
        assertTrue(failed.button(R.string.provisioning_continue).isEnabled)

        // makeOwner makes the admin active again, so retrying on the same screen succeeds and
        // finishes with OK.
        makeOwner()
        failed.button(R.string.provisioning_continue).performClick()
        assertTrue(failed.activity.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(failed.activity).resultCode)

        // By now the app is owner; the provisioning-complete action finishes with OK and starts
        // MainActivity next.
        val completed = compliance(DeviceAdminReceiver.ACTION_PROFILE_PROVISIONING_COMPLETE)
        completed.button(R.string.provisioning_continue).performClick()
        assertEquals(Activity.RESULT_OK, shadowOf(completed.activity).resultCode)
        assertEquals(MainActivity::class.java.name, nextStartedClass())
    }
}
