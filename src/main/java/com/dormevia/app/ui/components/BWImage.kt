/*
 * Renders images in Compose from remote URLs or from the app's bundled `images/` assets. `BWImage`
 * treats `http(s)` and protocol-relative paths as remote; any other path is probed in assets, and
 * the chosen source is handed to Coil, with a stock gallery icon when nothing resolves.
 * `AnimatedGIFImage` checks for a `.gif` asset before other extensions. `RemoteAvatarImage`
 * downloads the avatar itself on the IO dispatcher and shows either a decoded bitmap or, for SVG,
 * a non-interactive WebView. Until one of these is ready it shows a glass box or a fallback asset,
 * and all of its state is keyed on the resolved URL.
 */
package com.dormevia.app.ui.components

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.view.View
import android.webkit.WebView
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.viewinterop.AndroidView
import coil.compose.rememberAsyncImagePainter
import coil.request.ImageRequest
import com.dormevia.app.core.network.WalletProfileScores
import com.dormevia.app.di.DormeviaServer
import com.dormevia.app.ui.theme.DashboardTheme
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

@Composable
fun BWImage(
    path: String,
    modifier: Modifier = Modifier,
    contentScale: ContentScale = ContentScale.Fit,
    contentDescription: String? = null,
    colorFilter: ColorFilter? = null
) {
    val context = LocalContext.current
    // Keyed on `path`, so resolution reruns only when the path changes; asset probing opens files,
    // so this keeps that work out of every recomposition.
    val remoteUrl = remember(path) { resolveRemoteUrl(path) }
    // Assets are probed only when the path is not remote, so a URL never triggers asset lookups.
    val assetPath = remember(path) { if (remoteUrl == null) resolveAssetPath(context, path) else null }
    val source = remoteUrl ?: assetPath

    if (source != null) {
        val painter = rememberAsyncImagePainter(
            ImageRequest.Builder(context)
                .data(source)
                .crossfade(true)
                .build()
        )
        Image(
            painter = painter,
            contentDescription = contentDescription,
            modifier = modifier,
            contentScale = contentScale,
            colorFilter = colorFilter
        )
    } else {
        // Uses a framework drawable, so the caller's `colorFilter` and `contentScale` still apply
        // to the fallback.
        Image(
            painter = painterResource(android.R.drawable.ic_menu_gallery),
            contentDescription = contentDescription,
            modifier = modifier,
            contentScale = contentScale,
            colorFilter = colorFilter
        )
    }
}

@Composable
fun RemoteImage(
    url: String?,
    modifier: Modifier = Modifier,
    contentScale: ContentScale = ContentScale.Crop,
    contentDescription: String? = null
) {
    val context = LocalContext.current
    // When the resolver yields null or a blank string, this composable emits nothing and reserves
    // no placeholder space.
    val resolved = remember(url) { WalletProfileScores.resolveMediaURL(url) } ?: return
    if (resolved.isBlank()) return

    val painter = rememberAsyncImagePainter(
        ImageRequest.Builder(context)
            .data(resolved)
            .crossfade(true)
            .build()
    )
    Image(
        painter = painter,
        contentDescription = contentDescription,
        modifier = modifier,
        contentScale = contentScale
    )
}

@Composable
fun AnimatedGIFImage(
    path: String,
    modifier: Modifier = Modifier,
    contentScale: ContentScale = ContentScale.Fit,
    contentDescription: String? = null
) {
    val context = LocalContext.current
    // Trying `.gif` first means an animated variant wins over a static file with the same base
    // name.
    val assetPath = remember(path) { resolveAnimatedAssetPath(context, path) }

    if (assetPath != null) {
        val painter = rememberAsyncImagePainter(
            ImageRequest.Builder(context).data(assetPath).build()
        )
        Image(
            painter = painter,
            contentDescription = contentDescription,
            modifier = modifier,
            contentScale = contentScale
        )
    } else {
        val staticPath = resolveAssetPath(context, path)
        if (staticPath != null) {
            val painter = rememberAsyncImagePainter(
                ImageRequest.Builder(context).data(staticPath).build()
            )
            Image(
                painter = painter,
                contentDescription = contentDescription,
                modifier = modifier,
                contentScale = contentScale
            )
        }
    }
}

@Composable
fun RemoteAvatarImage(
    url: String?,
    modifier: Modifier = Modifier,
    fallbackPath: String? = "common/default_avatar",
    useGlassFallback: Boolean = false
) {
    val resolved = remember(url) { WalletProfileScores.resolveMediaURL(url) }
    // State is remembered per resolved URL, so switching URLs starts again from null and the
    // fallback shows.
    var bitmap by remember(resolved) { mutableStateOf<Bitmap?>(null) }
    var svgUrl by remember(resolved) { mutableStateOf<String?>(null) }

    // Restarting on a new `resolved` cancels any load still running for the previous URL.
    LaunchedEffect(resolved) {
        bitmap = null
        svgUrl = null
        if (resolved.isNullOrBlank()) return@LaunchedEffect
        // Network and decode work run off the main thread. Any failure, whether network error,
        // timeout or unsupported format, is swallowed, and the fallback stays visible.
        withContext(Dispatchers.IO) {
            runCatching { loadRemoteAvatar(resolved) }
                .onSuccess { loaded ->
                    when (loaded) {
                        is RemoteAvatarLoadResult.Raster -> bitmap = loaded.bitmap
                        is RemoteAvatarLoadResult.Svg -> svgUrl = resolved
                    }
                }
        }
    }

    val svgReady = svgUrl != null
    val rasterReady = bitmap != null

    Box(
        modifier = modifier,
        contentAlignment = Alignment.TopStart
    ) {
        when {
            // Once either image is ready, no fallback is drawn beneath it.
            svgReady || rasterReady -> Unit
            useGlassFallback -> Box(
                Modifier
                    .fillMaxSize()
                    .background(DashboardTheme.glassSurface)
            )
            // The default `common/default_avatar` is resolved by `BWImage`'s asset lookup. A null
            // `fallbackPath` with the glass option off leaves the box empty.
            fallbackPath != null -> BWImage(
                path = fallbackPath,
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop
            )
        }

        bitmap?.let {
            Image(
                bitmap = it.asImageBitmap(),
                contentDescription = null,
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop
            )
        }

        svgUrl?.let { svg ->
            SvgAvatarWebView(
                url = svg,
                modifier = Modifier.fillMaxSize()
            )
        }
    }
}

/**
 * Reads the whole body into memory. Raster decoding is tried first because `BitmapFactory` returns
 * null for SVG or unknown data. Anything that is neither raster nor SVG throws, which the caller's
 * `runCatching` absorbs.
 */
private fun loadRemoteAvatar(url: String): RemoteAvatarLoadResult {
    // The dormevia.server setting sends this fetch to that server as well, keeping path and query.
    val connection = (URL(DormeviaServer.redirect(url)).openConnection() as HttpURLConnection).apply {
        requestMethod = "GET"
        // Connecting and reading each time out after 8 seconds.
        connectTimeout = 8_000
        readTimeout = 8_000
        instanceFollowRedirects = true
    }
    val bytes: ByteArray
    val contentType: String
    try {
        bytes = connection.inputStream.use { it.readBytes() }
        // Lowercased so the later `svg` check ignores case; a missing header becomes an empty
        // string.
        contentType = connection.contentType?.lowercase().orEmpty()
    } finally {
        // Runs in `finally` so the connection is released even when reading throws.
        connection.disconnect()
    }
    BitmapFactory.decodeByteArray(bytes, 0, bytes.size)?.let {
        return RemoteAvatarLoadResult.Raster(it)
    }
    if (isSvgAvatar(bytes, contentType, url)) return RemoteAvatarLoadResult.Svg
    error("Unsupported avatar format")
}

/**
 * Checks the content type first, then the file extension, then the body. Example: `.../a.svg?x=1`
 * is cut to `.../a.svg`, and the text after the last dot is `svg`. A URL with no dot yields the
 * empty default and falls through to the body check.
 */
private fun isSvgAvatar(bytes: ByteArray, contentType: String, url: String): Boolean {
    if (contentType.contains("svg")) return true
    val path = url.substringBefore('?').substringAfterLast('.', "")
    if (path.equals("svg", ignoreCase = true)) return true
    // Only the first 256 bytes are inspected, so an SVG whose `<svg` tag comes after a longer
    // prolog is not detected by content.
    val head = String(bytes.take(256).toByteArray(), Charsets.UTF_8).trim().lowercase()
    return head.startsWith("<svg") || head.contains("<svg")
}

@Composable
private fun SvgAvatarWebView(url: String, modifier: Modifier = Modifier) {
    AndroidView(
        factory = { context ->
            WebView(context).apply {
                settings.javaScriptEnabled = false
                setBackgroundColor(android.graphics.Color.TRANSPARENT)
                setLayerType(View.LAYER_TYPE_SOFTWARE, null)
                isClickable = false
                isFocusable = false
                isFocusableInTouchMode = false
                isVerticalScrollBarEnabled = false
                isHorizontalScrollBarEnabled = false
                setOnTouchListener { _, _ -> false }
            }
        },
        modifier = modifier,
        update = { webView ->
            // Escape the URL so it cannot break out of the src attribute
            val safeUrl = url
                .replace("&", "&amp;")
                .replace("\"", "&quot;")
                .replace("<", "&lt;")
                .replace(">", "&gt;")
            val html = """
                <!DOCTYPE html>
                <html><head>
                <meta name="viewport" content="width=device-width, initial-scale=1.0, maximum-scale=1.0, user-scalable=no">
                <style>
                * { margin: 0; padding: 0; }
                html, body { width: 100%; height: 100%; background: transparent; overflow: hidden;
                  display: flex; align-items: center; justify-content: center; }
                img, svg { width: 100%; height: 100%; object-fit: contain; }
                </style>
                </head>
                <body><img src="$safeUrl" alt="" /></body>
                </html>
            """.trimIndent()
            val svgBaseUrl = runCatching { URL(url).toURI().resolve(".").toString() }.getOrNull()
            webView.loadDataWithBaseURL(
                svgBaseUrl,
                html,
                "text/html",
                "UTF-8",
                null
            )
        }
    )
}

private fun resolveRemoteUrl(path: String): String? {
    // Matching ignores scheme case, and the trimmed string is returned so surrounding whitespace
    // never reaches the loader.
    val trimmed = path.trim()
    if (trimmed.startsWith("http://", ignoreCase = true) ||
        trimmed.startsWith("https://", ignoreCase = true)
    ) {
        return trimmed
    }
    // Protocol-relative URL
    if (trimmed.startsWith("//")) return "https:$trimmed"
    // Relative paths and any other scheme fall through to the asset lookup.
    return null
}

private fun resolveAssetPath(context: Context, path: String): String? {
    // Strips a leading `/images/`, then a leading `images/`. For example, `/images/icons/x`
    // becomes `icons/x`, and the lookup then uses `images/icons/x`.
    val normalized = path.removePrefix("/images/").removePrefix("images/")
    // The empty suffix comes first so a path that already has an extension matches exactly. List
    // order decides which file wins when several exist.
    val extensions = listOf("", ".png", ".webp", ".jpg", ".gif")
    for (ext in extensions) {
        val assetName = "images/$normalized$ext"
        try {
            // Opened only to test that the asset exists; any exception counts as missing and the
            // next extension is tried.
            context.assets.open(assetName).close()
            return "file:///android_asset/$assetName"
        } catch (e: Exception) {}
    }
    return null
}

private fun resolveAnimatedAssetPath(context: Context, path: String): String? {
    val normalized = path.removePrefix("/images/").removePrefix("images/")
    // This list has the same five suffixes as the static lookup, only reordered to prefer `.gif`.
    val extensions = listOf(".gif", ".png", ".webp", ".jpg", "")
    for (ext in extensions) {
        val assetName = "images/$normalized$ext"
        try {
            context.assets.open(assetName).close()
            return "file:///android_asset/$assetName"
        } catch (e: Exception) {}
    }
    return null
}
