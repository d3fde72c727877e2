/*
 * Two-valued choice of transfer mode, either deposit or withdraw.
 */
package com.dormevia.app.feature.fundstransfer

enum class FundsTransferMode {
    DEPOSIT,
    WITHDRAW,
}
