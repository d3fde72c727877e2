/*
 * The four wizard stages of a wallet transfer, in display order.
 */
package com.dormevia.app.feature.wallettransfer

enum class TransferStep { RECIPIENT, ASSET, OTP, SUCCESS }
