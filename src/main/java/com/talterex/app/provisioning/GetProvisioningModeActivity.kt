/*
 * Answers the platform's provisioning-mode request. The result starts as RESULT_CANCELED and
 * becomes RESULT_OK with fully managed mode only when ProvisioningModeSelector returns
 * FullyManaged; any other action, a refused extra or a RuntimeException keeps it cancelled, and
 * finish runs on every path.
 */
package com.talterex.app.provisioning

import android.app.Activity
import android.app.admin.DevicePolicyManager
import android.content.Intent
import android.os.Bundle

class GetProvisioningModeActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setResult(RESULT_CANCELED)
        if (intent.action == DevicePolicyManager.ACTION_GET_PROVISIONING_MODE) {
            try {
                val allowed = intent.getIntegerArrayListExtra(
                    DevicePolicyManager.EXTRA_PROVISIONING_ALLOWED_PROVISIONING_MODES,
                )
                // An extra that is present but reads as null is refused, while an absent extra
                // passes null on to the selector.
                if (intent.hasExtra(DevicePolicyManager.EXTRA_PROVISIONING_ALLOWED_PROVISIONING_MODES) &&
                    allowed == null) return finish()
                if (ProvisioningModeSelector(
                        DevicePolicyManager.PROVISIONING_MODE_FULLY_MANAGED_DEVICE,
                    ).select(allowed) == ProvisioningModeDecision.FullyManaged
                ) setResult(RESULT_OK, Intent().putExtra(DevicePolicyManager.EXTRA_PROVISIONING_MODE, DevicePolicyManager.PROVISIONING_MODE_FULLY_MANAGED_DEVICE))
            } catch (_: RuntimeException) {
            }
        }
        finish()
    }
}
