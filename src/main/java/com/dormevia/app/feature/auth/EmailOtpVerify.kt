/*
 * Checks an emailed one-time code through a suspend call the caller supplies and passes the
 * resulting LoginResult to onSuccess. Loading and error state are kept in MutableState holders the
 * caller owns. The email and the code are both trimmed before the call.
 */
package com.dormevia.app.feature.auth

import androidx.compose.runtime.MutableState
import com.dormevia.app.core.auth.LoginResult

private suspend fun emailOtpVerify(
    onVerifyOtp: suspend (email: String, otp: String) -> LoginResult,
    onSuccess: (LoginResult) -> Unit,
    loading: MutableState<Boolean>,
    sheetError: MutableState<String?>,
    email: MutableState<String>,
    otp: MutableState<String>
) {
    loading.value = true
    sheetError.value = null
    try {
        val result = onVerifyOtp(email.value.trim(), otp.value.trim())
        // onSuccess is inside try, so an exception it throws is caught and shown in sheetError
        // like a failed verification.
        onSuccess(result)
    } catch (e: Exception) {
        sheetError.value = e.message
    } finally {
        loading.value = false
    }
}

internal suspend fun verifyEmailOtp(
    onSuccess: (LoginResult) -> Unit,
    onVerifyOtp: suspend (String, String) -> LoginResult,
    onError: (String) -> Unit,
    loading: MutableState<Boolean>,
    sheetError: MutableState<String?>,
    email: MutableState<String>,
    otp: MutableState<String>,
) {
    loading.value = true
    sheetError.value = null
    try {
        val result = onVerifyOtp(email.value.trim(), otp.value.trim())
        onSuccess(result)
    } catch (e: Exception) {
        sheetError.value = e.message
        // sheetError gets the possibly null message, while onError always receives text, falling
        // back to a fixed string.
        onError(e.message ?: "Verification failed")
    } finally {
        loading.value = false
    }
}
