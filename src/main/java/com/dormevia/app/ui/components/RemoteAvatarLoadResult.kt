package com.dormevia.app.ui.components

import android.graphics.Bitmap

/** What an avatar URL answered: a decoded bitmap, or SVG markup that a WebView shows. */
internal sealed class RemoteAvatarLoadResult {
    data class Raster(val bitmap: Bitmap) : RemoteAvatarLoadResult()
    data object Svg : RemoteAvatarLoadResult()
}
