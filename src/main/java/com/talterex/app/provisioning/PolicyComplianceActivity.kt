/*
 * Shows the disclosure screen for the admin-policy-compliance and profile-provisioning-complete
 * actions, finishing cancelled for any other action. Pressing continue runs
 * ManagedPolicyController.reconcile with the app's activation flag; Applied sets RESULT_OK and
 * finishes, also starting MainActivity after provisioning completion, while NotOwner or Failed
 * shows a status message and re-enables the button. The result stays RESULT_CANCELED unless
 * reconcile succeeds, including when the user presses cancel.
 */
package com.talterex.app.provisioning

import android.app.Activity
import android.app.admin.DeviceAdminReceiver
import android.app.admin.DevicePolicyManager
import android.content.Intent
import android.os.Bundle
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import com.talterex.app.MainActivity
import com.talterex.app.R
import com.talterex.app.util.Prefs

class PolicyComplianceActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setResult(RESULT_CANCELED)
        val action = intent.action
        if (action != DevicePolicyManager.ACTION_ADMIN_POLICY_COMPLIANCE &&
            action != DeviceAdminReceiver.ACTION_PROFILE_PROVISIONING_COMPLETE
        ) return finish()
        val controller = ManagedPolicyController(AndroidManagedPolicyGateway(this))
        val root = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            // Converts 24 dp to pixels; at density 2.0 the padding is 48 px.
            val padding = (24 * resources.displayMetrics.density).toInt()
            setPadding(padding, padding, padding, padding)
        }
        val title = TextView(this).apply { setText(R.string.provisioning_title); textSize = 24f }
        val disclosure = TextView(this).apply {
            setText(R.string.provisioning_disclosure)
            textSize = 17f
            setPadding(0, 24, 0, 24)
        }
        val status = TextView(this).apply { textSize = 16f }
        val continueButton = Button(this).apply { setText(R.string.provisioning_continue) }
        val cancel = Button(this).apply {
            setText(R.string.provisioning_cancel)
            setOnClickListener { finish() }
        }
        continueButton.setOnClickListener {
            // Disabled before reconcile runs so repeated taps don't start another pass; each
            // non-Applied branch turns it back on.
            continueButton.isEnabled = false
            when (val result = controller.reconcile(Prefs.isActivated(this))) {
                PolicyResult.Applied -> {
                    setResult(RESULT_OK)
                    // Only the provisioning-complete entry launches MainActivity; the compliance
                    // entry just returns its result.
                    if (action == DeviceAdminReceiver.ACTION_PROFILE_PROVISIONING_COMPLETE)
                        startActivity(Intent(this, MainActivity::class.java))
                    finish()
                }

                PolicyResult.NotOwner -> {
                    status.setText(R.string.provisioning_not_owner); continueButton.isEnabled = true
                }

                is PolicyResult.Failed -> {
                    status.setText(R.string.provisioning_policy_failed); continueButton.isEnabled = true
                }
            }
        }
        // Children are added in this order, so the status line sits between the disclosure and the
        // buttons.
        listOf(title, disclosure, status, continueButton, cancel).forEach(root::addView)
        setContentView(
            ScrollView(this).apply {
            addView(
                root,
                ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                ),
            )
        },
        )
    }
}
