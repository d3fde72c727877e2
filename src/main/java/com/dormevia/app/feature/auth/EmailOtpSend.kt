/*
 * Sends an email one-time code through a suspend call the caller supplies. Progress, error and
 * sent state go into MutableState holders the caller owns. Loading is set and the old error is
 * cleared first, and loading is always reset in finally.
 */
package com.dormevia.app.feature.auth

import androidx.compose.runtime.MutableState

private suspend fun emailOtpSend(
    onSendOtp: suspend (String) -> Unit,
    onOtpSent: () -> Unit,
    loading: MutableState<Boolean>,
    sheetError: MutableState<String?>,
    email: MutableState<String>,
    otpSent: MutableState<Boolean>
) {
    loading.value = true
    sheetError.value = null
    try {
        onSendOtp(email.value.trim())
        otpSent.value = true
        // This runs inside try, so if it throws, otpSent is already true but the exception message
        // still lands in sheetError.
        onOtpSent()
    } catch (e: Exception) {
        sheetError.value = e.message
    } finally {
        loading.value = false
    }
}

internal suspend fun sendEmailOtp(
    onSendOtp: suspend (String) -> Unit,
    onError: (String) -> Unit,
    loading: MutableState<Boolean>,
    sheetError: MutableState<String?>,
    email: MutableState<String>,
    otpSent: MutableState<Boolean>,
) {
    loading.value = true
    sheetError.value = null
    try {
        onSendOtp(email.value.trim())
        otpSent.value = true
    } catch (e: Exception) {
        sheetError.value = e.message
        // sheetError takes the raw message, which may be null, while onError falls back to a fixed
        // text.
        onError(e.message ?: "Failed to send OTP")
    } finally {
        loading.value = false
    }
}
