/*
 * Works out the activation card's sizes from the container width in dp. The button size and the
 * overlap are both fractions of a single circle size, the card height stays fixed, and widths
 * under 550 dp get smaller padding and font.
 */
package com.dormevia.app.feature.node

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import kotlin.math.max
import kotlin.math.min

internal data class NodeActivationMetrics(
    val cardHeight: Dp,
    val circleSize: Dp,
    val buttonSize: Dp,
    val circleOverlap: Dp,
    val cardHorizontalPadding: Dp,
    val controlFontSize: Float,
    val isNarrowMobile: Boolean
) {
    val activationBlockHeight: Dp get() = circleOverlap + cardHeight

    companion object {
        fun fromWidth(containerWidthDp: Float): NodeActivationMetrics {
            // Clamping the width to at least 1 keeps every derived size positive when the width is
            // zero or negative.
            val width = max(containerWidthDp, 1f)
            val isNarrowMobile = width < 550f
            val scale = min(1f, max(0.82f, width / 390f))
            // For example, a width of 390 gives a scale of 1, an ideal size of 192 and a cap of
            // 171.6, so the circle is 171.6 dp. A width of 300 gives a scale of 0.82 (the floor),
            // an ideal of 157.44 and a cap of 132, so the circle is 132 dp.
            val idealCircle = 192f * scale
            val maxCircleByViewport = width * 0.44f
            val circleSize = min(idealCircle, maxCircleByViewport)

            return NodeActivationMetrics(
                cardHeight = 156.dp,
                circleSize = circleSize.dp,
                buttonSize = (circleSize * 0.875f).dp,
                circleOverlap = (circleSize * 0.46875f).dp,
                cardHorizontalPadding = if (isNarrowMobile) 12.dp else 20.dp,
                controlFontSize = if (isNarrowMobile) 12f else 14f,
                isNarrowMobile = isNarrowMobile
            )
        }
    }
}
