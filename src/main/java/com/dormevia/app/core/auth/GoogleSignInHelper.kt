/*
 * Runs Google Sign-In and passes its result on to AuthRepository. The caller launches the intent
 * from getSignInIntent, then hands the returned data to handleResult, which pulls out the Google
 * ID token and exchanges it for a LoginResult.
 */
package com.dormevia.app.core.auth

import android.content.Context
import android.content.Intent
import com.dormevia.app.R
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.ApiException
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class GoogleSignInHelper @Inject constructor(
    private val context: Context,
) {
    fun getSignInIntent(): Intent {
        val webClientId = context.getString(R.string.default_web_client_id)
        // Asking for an ID token scoped to the web client id is what makes account.idToken
        // available later in handleResult.
        val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestIdToken(webClientId)
            .requestEmail()
            .build()
        return GoogleSignIn.getClient(context, gso).signInIntent
    }

    suspend fun handleResult(data: Intent?, authRepository: AuthRepository): LoginResult {
        val task = GoogleSignIn.getSignedInAccountFromIntent(data)
        // getResult throws ApiException when sign-in failed or was cancelled; nothing here catches
        // it, so it reaches the caller.
        val account = task.getResult(ApiException::class.java)
        val idToken = account.idToken ?: throw IllegalStateException("Missing Google idToken")
        return authRepository.signInWithFirebaseIdToken(idToken)
    }
}
