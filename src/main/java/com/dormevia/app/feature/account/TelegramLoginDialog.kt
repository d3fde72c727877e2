package com.dormevia.app.feature.account

import android.util.Base64
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.viewinterop.AndroidView
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.dormevia.app.core.auth.TelegramLoginService
import org.json.JSONObject

/**
 * Telegram login in a WebView. Telegram returns the signed user in the `tgAuthResult` fragment
 * (base64url JSON) of the return URL; that is decoded into [TelegramLoginService.AuthPayload].
 */
@Composable
fun TelegramLoginDialog(
    authUrl: String,
    onResult: (TelegramLoginService.AuthPayload) -> Unit,
    onCancel: () -> Unit,
    onError: (String) -> Unit,
) {
    val completed = remember { booleanArrayOf(false) }

    fun handleUrl(url: String): Boolean {
        if (completed[0]) return true
        val encoded = url.substringAfter("tgAuthResult=", "").substringBefore('&')
        if (encoded.isEmpty()) return false
        completed[0] = true
        runCatching {
            val json = JSONObject(String(Base64.decode(encoded, Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP)))
            TelegramLoginService.AuthPayload(
                id = json.getLong("id"),
                first_name = json.getString("first_name"),
                last_name = json.optString("last_name").ifEmpty { null },
                username = json.optString("username").ifEmpty { null },
                photo_url = json.optString("photo_url").ifEmpty { null },
                auth_date = json.getLong("auth_date"),
                hash = json.getString("hash"),
            )
        }.onSuccess(onResult).onFailure { onError(it.message ?: "Telegram did not return a login result.") }
        return true
    }

    Dialog(onDismissRequest = onCancel, properties = DialogProperties(usePlatformDefaultWidth = false)) {
        Column(Modifier.fillMaxSize().background(Color(0xFF050709)).statusBarsPadding()) {
            IconButton(onClick = onCancel, content = telegramCancelIcon)
            AndroidView(
                factory = { context ->
                    WebView(context).apply {
                        settings.javaScriptEnabled = true
                        settings.domStorageEnabled = true
                        webViewClient = object : WebViewClient() {
                            @Deprecated("Deprecated in Java")
                            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean =
                                url?.let(::handleUrl) ?: false

                            override fun onPageFinished(view: WebView?, url: String?) {
                                url?.let(::handleUrl)
                            }
                        }
                        loadUrl(authUrl)
                    }
                },
                modifier = Modifier.fillMaxSize(),
            )
        }
    }
}
