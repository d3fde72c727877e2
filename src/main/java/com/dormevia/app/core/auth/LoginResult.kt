/*
 * The login reply: a user plus its access token, read from "access_token".
 */
package com.dormevia.app.core.auth

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class LoginResult(val user: DormeViaUser, @Json(name = "access_token") val accessToken: String)
