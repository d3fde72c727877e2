/*
 * Holds an alert message together with the WalletQRScanParser.ParsedScan result it accompanies.
 */
package com.dormevia.app.feature.wallet

import com.dormevia.app.core.wallet.WalletQRScanParser

internal data class ScanMismatchAlert(
    val message: String,
    val parsed: WalletQRScanParser.ParsedScan
)
