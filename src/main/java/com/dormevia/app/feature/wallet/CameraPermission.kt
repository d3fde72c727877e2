/*
 * Three camera permission states: not yet known, authorized, or denied.
 */
package com.dormevia.app.feature.wallet

internal enum class CameraPermission {
    UNKNOWN,
    AUTHORIZED,
    DENIED
}
