/*
 * Holds the fixed spacing, colours, brushes and text styles for the onboarding screens in one
 * singleton object. Hero artwork positions are given in 393 by 852 design-frame units, and
 * HeroGroupLayout turns them into fractions of that frame so callers can scale them to any screen.
 * The three vignette brushes share a black, clear, half-black, black stop pattern and differ in
 * the middle stop and direction.
 */
package com.dormevia.app.ui.theme

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

object OnboardingTheme {
    /**
     * Width and height of the design frame; HeroGroupLayout divides by these, so changing them
     * rescales every hero position and size.
     */
    const val designFrameWidth = 393f
    const val designFrameHeight = 852f

    val topPadding = 64.dp
    val horizontalPadding = 24.dp
    val bottomPadding = 64.dp
    val columnGap = 12.dp
    val copyBlockPadding = 12.dp
    val pageIndicatorGap = 6.dp
    val pageIndicatorVerticalPadding = 12.dp
    val dotSize = 6.dp
    val buttonCornerRadius = 100.dp
    val buttonMinHeight = 44.dp
    val buttonPaddingHorizontal = 24.dp
    val buttonPaddingVertical = 12.dp

    val titleColor = Color.White
    val captionColor = Color(0xFFB3B3B3)
    val buttonBackground = Color.White
    val buttonText = Color.Black
    val dotInactive = Color.White.copy(alpha = 0.15f)
    val vignetteBlack = Color(0xFF000000)
    val vignetteClear = Color(0x00000000)
    val vignetteMid = Color.Black.copy(alpha = 0.5f)

    val eyebrowGradient = Brush.linearGradient(
        colors = listOf(Color(0xFFB5E7FF), Color(0xFF97B6FF)),
        start = Offset(0.1f, 0.5f),
        end = Offset(0.89f, 0.5f)
    )

    val dotActiveGradient = Brush.verticalGradient(
        colors = listOf(Color(0xFF5383F2), Color(0xFF97B6FF))
    )

    val vignetteStep1 = Brush.verticalGradient(
        colorStops = arrayOf(
            0.0f to vignetteBlack,
            0.3f to vignetteClear,
            0.5f to vignetteMid,
            1.0f to vignetteBlack
        )
    )

    /**
     * Uses the same stops as step 3 but runs diagonally, because Compose resolves an infinite end
     * to the drawn area's size, from the top-left to the bottom-right corner.
     */
    val vignetteStep2 = Brush.linearGradient(
        colorStops = arrayOf(
            0.0f to vignetteBlack,
            0.3f to vignetteClear,
            0.6f to vignetteMid,
            1.0f to vignetteBlack
        ),
        start = Offset.Zero,
        end = Offset(Float.POSITIVE_INFINITY, Float.POSITIVE_INFINITY)
    )

    val vignetteStep3 = Brush.verticalGradient(
        colorStops = arrayOf(
            0.0f to vignetteBlack,
            0.3f to vignetteClear,
            0.6f to vignetteMid,
            1.0f to vignetteBlack
        )
    )

    /**
     * Hero artwork rectangle in design-frame units; origins can be negative and sizes exceed the
     * frame, so the art overflows the screen.
     */
    data class HeroGroupLayout(
        val originX: Float,
        val originY: Float,
        val width: Float,
        val height: Float
    ) {
        fun displayWidthFraction(): Float = width / designFrameWidth
        fun displayHeightFraction(): Float = height / designFrameHeight
        // Centre as a frame fraction. For the first layout, (-59.31 + 991.62 / 2) / 393 = 436.5 /
        // 393 ≈ 1.11, so the centre lies right of the frame.
        fun centerXFraction(): Float = (originX / designFrameWidth) + (width / designFrameWidth / 2f)
        fun centerYFraction(): Float = (originY / designFrameHeight) + (height / designFrameHeight / 2f)
    }

    /**
     * Same size each time, with the origin moving further up and left: centre X fractions ≈ 1.11,
     * 0.45, -0.20 and Y ≈ 0.70, 0.44, 0.19.
     */
    val heroGroupLayouts = listOf(
        HeroGroupLayout(originX = -59.31f, originY = 84.5f, width = 991.62f, height = 1020f),
        HeroGroupLayout(originX = -319.31f, originY = -131.5f, width = 991.62f, height = 1020f),
        HeroGroupLayout(originX = -576.31f, originY = -347.5f, width = 991.62f, height = 1020f)
    )

    private fun onboardingFont(
        size: TextUnit,
        weight: FontWeight
    ): TextStyle {
        return TextStyle(
            fontSize = size,
            fontWeight = weight,
            fontFamily = FontFamily.SansSerif
        )
    }

    val eyebrowTextStyle = onboardingFont(
        size = 16.sp,
        weight = FontWeight.Normal
    ).copy(
        lineHeight = 20.16.sp
    )

    /**
     * Line height is 1.26 times the 32sp size, the same ratio as the eyebrow's 20.16 / 16, and
     * letter spacing is -0.03 × 32.
     */
    val titleTextStyle = onboardingFont(
        size = 32.sp,
        weight = FontWeight.Normal
    ).copy(
        letterSpacing = (-0.96).sp,
        lineHeight = 40.32.sp
    )

    val captionTextStyle = onboardingFont(
        size = 14.sp,
        weight = FontWeight.Normal
    ).copy(
        lineHeight = 16.94.sp
    )

    val buttonTextStyle = onboardingFont(
        size = 16.sp,
        weight = FontWeight.Bold
    ).copy(
        lineHeight = 24.sp
    )
}
