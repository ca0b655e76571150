/*
 * Names two restriction kinds, SMS and USB, as enum constants.
 */
package com.talterex.app.provisioning

enum class ToggleableRestriction {
    SMS,
    USB,
}
