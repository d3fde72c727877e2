/*
 * Exchanges a Google ID token or a custom token for a Firebase session over the Identity Toolkit
 * REST API, and trades a refresh token for a new ID token through the Secure Token API. Each
 * function builds its request body by hand, sends it through the supplied HttpClient, and decodes
 * the reply into one of the two response classes. The object keeps no state, so the calls need no
 * particular order; a refreshToken from a sign-in reply is the kind of value refreshIDToken takes.
 */
package com.dormevia.app.core.auth

import com.dormevia.app.core.network.HttpClient
import com.dormevia.app.core.network.jsonString
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.net.URLEncoder

object FirebaseAuthREST {
    /**
     * refreshToken is nullable with a default, so a sign-in reply that omits it still decodes.
     */
    @JsonClass(generateAdapter = true)
    data class SignInResponse(val idToken: String, val refreshToken: String? = null)

    @JsonClass(generateAdapter = true)
    data class RefreshResponse(
        @Json(name = "id_token") val idToken: String,
        @Json(name = "refresh_token") val refreshToken: String,
        @Json(name = "expires_in") val expiresIn: String? = null,
    )

    suspend fun signInWithGoogleIdToken(
        http: HttpClient,
        apiKey: String,
        googleIdToken: String,
    ): SignInResponse {
        /**
         * The Google token sits inside postBody, which is itself form-encoded, so a raw '&' or '='
         * in it would break that inner form.
         */
        val encodedToken = URLEncoder.encode(googleIdToken, Charsets.UTF_8.name())
        val bodyJson =
            """
            {
              "postBody":"id_token=$encodedToken&providerId=google.com",
              "requestUri":"https://signin.example",
              "returnIdpCredential":true,
              "returnSecureToken":true
            }
        """.trimIndent()

        val url =
            "https://identitytoolkit.googleapis.com/v1/accounts:signInWithIdp?key=$apiKey"
        val responseJson = http.post(url = url, bodyJson = bodyJson)
        return http.decode(SignInResponse::class.java, responseJson)
    }

    suspend fun refreshIDToken(
        http: HttpClient,
        apiKey: String,
        refreshToken: String,
    ): RefreshResponse {
        val encoded = URLEncoder.encode(refreshToken, Charsets.UTF_8.name())
        val url = "https://securetoken.googleapis.com/v1/token?key=$apiKey"
        // Encoded for the same reason: the refresh token is a form value, and unencoded reserved
        // characters would split or corrupt the body.
        val form = "grant_type=refresh_token&refresh_token=$encoded"
        val responseJson = http.postForm(url = url, formBody = form)
        return http.decode(RefreshResponse::class.java, responseJson)
    }

    suspend fun signInWithCustomToken(
        http: HttpClient,
        apiKey: String,
        customToken: String,
    ): SignInResponse {
        val url =
            "https://identitytoolkit.googleapis.com/v1/accounts:signInWithCustomToken?key=$apiKey"
        val bodyJson = """{"token":${jsonString(customToken)},"returnSecureToken":true}"""
        val responseJson = http.post(url = url, bodyJson = bodyJson)
        return http.decode(SignInResponse::class.java, responseJson)
    }
}
