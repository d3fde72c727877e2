/*
 * Reads a picked image's bytes through the content resolver and passes them, with the wallet
 * address and current token and profile fields, to the view model's avatar upload.
 */
package com.dormevia.app.feature.account

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.State
import com.dormevia.app.core.auth.DormeViaUser

/** Reads the picked image and uploads it as the avatar; a failed read is ignored. */
internal fun uploadAvatarFromUri(
    context: Context,
    uri: Uri,
    viewModel: ProfileViewModel,
    walletAddress: String?,
    tokenState: State<String?>,
    userState: State<DormeViaUser?>
) {
    val bytes = runCatching {
        context.contentResolver.openInputStream(uri)?.use { input ->
            input.readBytes()
        }
    }.getOrNull()
    if (bytes != null) {
        // Token, name and photo are read from their State holders at call time, so the latest
        // values are sent.
        viewModel.uploadAvatar(
            bytes,
            tokenState.value,
            walletAddress,
            userState.value?.displayName,
            userState.value?.photoURL
        )
    }
}
