/*
 * Shows a full-screen dialog around a WebView that loads an authorization URL and watches every
 * URL it reaches for the login callback. The WebView client passes each URL from its navigation
 * overrides and page start and finish events to handleUrl. handleUrl asks DiscordLoginService
 * whether the URL is the callback and, on the first match, parses a code and reports it through
 * onResult or onError. Two pieces of state are shared: a loading flag that drives the spinner, and
 * a completed latch that stops a result being reported more than once.
 */
package com.dormevia.app.feature.account

import android.graphics.Bitmap
import android.view.ViewGroup
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Close
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.dormevia.app.core.auth.DiscordLoginService

@Composable
fun DiscordLoginDialog(
    authUrl: String,
    onResult: (String) -> Unit,
    onCancel: () -> Unit,
    onError: (String) -> Unit,
) {
    var loading by remember { mutableStateOf(true) }
    // Remembered across recompositions, so once it is set to true it stays true while the dialog
    // is in composition.
    val completed = remember { mutableStateOf(false) }

    // Returns true when the URL is the OAuth callback and has been consumed.
    fun handleUrl(url: String): Boolean {
        // The same callback URL can arrive up to three times: from shouldOverrideUrlLoading,
        // onPageStarted and onPageFinished. This early return makes onResult or onError fire at
        // most once, and it swallows every later navigation.
        if (completed.value) return true
        if (!DiscordLoginService.isCallback(url)) return false
        // The latch is set before parsing, so a parse that throws still counts as handled. Its
        // exception goes to onError, with a fallback message when the exception has none.
        completed.value = true
        runCatching { DiscordLoginService.parseCode(url) }
            .onSuccess(onResult)
            .onFailure { onError(it.message ?: "Discord did not return an authorization code.") }
        // From shouldOverrideUrlLoading, returning true stops the WebView from loading the
        // callback URL itself.
        return true
    }

    Dialog(
        onDismissRequest = onCancel,
        properties = DialogProperties(dismissOnBackPress = true, usePlatformDefaultWidth = false),
    ) {
        Column(
            Modifier
                .fillMaxSize()
                .background(Color(0xFF050709))
                .statusBarsPadding(),
        ) {
            Box(Modifier.fillMaxWidth(), contentAlignment = Alignment.TopStart) {
                Text(
                    "Discord",
                    Modifier.align(Alignment.CenterStart).padding(start = 16.dp, top = 8.dp, bottom = 8.dp),
                    color = Color.White,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.SemiBold,
                )
                IconButton(
                    onClick = onCancel,
                    modifier = Modifier.align(Alignment.CenterEnd),
                    content = { Icon(Icons.Outlined.Close, null) },
                )
            }
            Box(Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
                DiscordAuthWebView(
                    authUrl = authUrl,
                    onLoadingChanged = { loading = it },
                    onUrl = ::handleUrl,
                    modifier = Modifier.fillMaxSize(),
                )
                if (loading) {
                    CircularProgressIndicator(Modifier.align(Alignment.Center), color = Color.White)
                }
            }
        }
    }
}

@Composable
private fun DiscordAuthWebView(
    authUrl: String,
    onLoadingChanged: (Boolean) -> Unit,
    onUrl: (String) -> Boolean,
    modifier: Modifier = Modifier,
) {
    // The WebView and its client are built once in factory, and update is empty. So a later
    // authUrl is not reloaded, and the client keeps the onUrl and onLoadingChanged it first
    // received.
    AndroidView(
        factory = { context ->
            WebView(context).apply {
                layoutParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT,
                )
                settings.javaScriptEnabled = true
                settings.domStorageEnabled = true
                settings.userAgentString = "Mozilla/5.0 (Linux; Android 14) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0.0.0 Mobile Safari/537.36"
                webViewClient = object : WebViewClient() {
                    override fun shouldOverrideUrlLoading(
                        view: WebView?,
                        request: WebResourceRequest?,
                    ): Boolean = request?.url?.toString()?.let(onUrl) ?: false

                    // Older platforms call this String overload instead, so it routes URLs the
                    // same way.
                    @Deprecated("Deprecated in Java")
                    override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean =
                        url?.let(onUrl) ?: false

                    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                        onLoadingChanged(true)
                        // This also catches URLs that never pass through shouldOverrideUrlLoading,
                        // such as the one started by loadUrl. The Boolean result is ignored here.
                        url?.let { onUrl(it) }
                    }

                    override fun onPageFinished(view: WebView?, url: String?) {
                        onLoadingChanged(false)
                        url?.let { onUrl(it) }
                    }
                }
                // Paints the view black until the first page draws, to match the dialog
                // background.
                setBackgroundColor(0xFF000000.toInt())
                loadUrl(authUrl)
            }
        },
        modifier = modifier,
        update = {},
    )
}
