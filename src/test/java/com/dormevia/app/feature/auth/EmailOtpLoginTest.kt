package com.dormevia.app.feature.auth

import android.app.Application
import androidx.compose.runtime.mutableStateOf
import com.dormevia.app.core.auth.DormeViaUser
import com.dormevia.app.core.auth.LoginResult
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class EmailOtpLoginTest {
    private val loading = mutableStateOf(false)
    private val sheetError = mutableStateOf<String?>(null)
    private val email = mutableStateOf("  user@example.com ")
    private val otp = mutableStateOf(" 123456 ")
    private val otpSent = mutableStateOf(false)
    private val errors = mutableListOf<String>()

    @Test
    fun codeIsMarkedSentOnlyAfterTheRequestSucceeds() = runBlocking {
        val sentTo = mutableListOf<String>()
        sendEmailOtp({ sentTo += it }, { errors += it }, loading, sheetError, email, otpSent)
        assertEquals(listOf("user@example.com"), sentTo)
        assertTrue(otpSent.value)
        assertFalse(loading.value)

        otpSent.value = false
        sendEmailOtp({ throw IllegalStateException() }, { errors += it }, loading, sheetError, email, otpSent)
        assertFalse(otpSent.value)
        assertFalse(loading.value)
        assertNull(sheetError.value)
        assertEquals(listOf("Failed to send OTP"), errors)
    }

    @Test
    fun verifySendsTrimmedEmailAndCodeAndHandsOverTheSession() = runBlocking {
        val session = LoginResult(DormeViaUser(id = "u1"), "token-1")
        var received: LoginResult? = null
        verifyEmailOtp(
            { received = it },
            { e, code -> check(e == "user@example.com" && code == "123456"); session },
            { errors += it }, loading, sheetError, email, otp,
        )
        assertEquals(session, received)
        assertTrue(errors.isEmpty())

        received = null
        verifyEmailOtp({ received = it }, { _, _ -> throw IllegalArgumentException("Invalid code") }, { errors += it }, loading, sheetError, email, otp)
        assertNull(received)
        assertEquals("Invalid code", sheetError.value)
        assertEquals(listOf("Invalid code"), errors)
        assertFalse(loading.value)
    }
}
