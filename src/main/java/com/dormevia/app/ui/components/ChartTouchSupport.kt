package com.dormevia.app.ui.components

import androidx.compose.foundation.gestures.PressGestureScope
import androidx.compose.ui.geometry.Offset

internal suspend fun PressGestureScope.pressShowsTooltip(
    offset: Offset,
    onShowTooltip: (Boolean) -> Unit,
) {
    onShowTooltip(true)
    // Returns on release or cancel alike, so the tooltip is always hidden afterwards.
    tryAwaitRelease()
    onShowTooltip(false)
}
