/*
 * Holds a flat Compose color palette in which background, accentLavender, mutedText, textPrimary
 * and gradientBorderEnd read DashboardTheme values, so edits there change them here.
 */
package com.dormevia.app.ui.theme

import androidx.compose.ui.graphics.Color

/**
 * Legacy palette; several entries reuse [DashboardTheme] tokens.
 */
object DormeViaColors {
    val background = DashboardTheme.backgroundFallback
    val surfaceGlass = Color(0x801D1C1E)
    val primaryPurple = Color(0xFF6235D0)
    val accentLavender = DashboardTheme.accentStrong
    val mutedText = DashboardTheme.textMuted
    val textPrimary = DashboardTheme.textPrimary

    // Tab bar, active pill and master indicator
    val TabBarBg = Color(0x801D1C1E)
    /**
     * Uses the same RGB as accentStrong at alpha 0x26 (38/255, about 15%), written as a literal,
     * so it won't follow edits to DashboardTheme.
     */
    val TabActivePill = Color(0x26AF9CFD)
    val MasterActive = Color(0xFF10B981)
    val MasterInactive = Color(0xFFE07F7A)
    val BaseReward = Color(0xFF009EFF)
    val BonusReward = Color(0xFFB167FF)
    val Tier88 = Color(0xFFFFB800)
    val gradientBorderStart = Color(0xFF6235D0)
    val gradientBorderEnd = DashboardTheme.accentStrong
}
