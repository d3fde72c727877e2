package com.dormevia.app.core.auth

import com.squareup.moshi.JsonClass

/**
 * Backend sign-in answer carrying the Firebase custom token.
 */
@JsonClass(generateAdapter = true)
data class Web3SignInResponse(val token: String)
