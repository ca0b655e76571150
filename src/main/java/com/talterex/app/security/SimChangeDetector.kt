/*
 * Flags a SIM change only when a non-empty baseline differs from current.
 */
package com.talterex.app.security

object SimChangeDetector {
    fun changed(baseline: Set<String>, current: Set<String>): Boolean {
        return baseline.isNotEmpty() && baseline != current
    }
}
