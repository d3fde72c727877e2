package com.dormevia.app.ui.theme

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

object DashboardTheme {
    /**
     * DormeViaColors.background reads this, so changing it changes both palettes.
     */
    val backgroundFallback = Color(0xFF05070A)

    /**
     * These overlays only set alpha, so how they look depends on the background beneath.
     */
    val glassSurface = Color.White.copy(alpha = 0.03f)
    val glassBorder = Color.White.copy(alpha = 0.09f)
    val glassBorderHighlight = Color(0xFFAF9CFD).copy(alpha = 0.22f)
    val listSurface = Color.Black.copy(alpha = 0.30f)

    val textPrimary = Color.White
    val textSecondary = Color.White.copy(alpha = 0.55f)
    val textMuted = Color(0xFF9098A0)

    val accent = Color(0xFFC4B5FD)
    /**
     * DormeViaColors.accentLavender and gradientBorderEnd read this. glassBorderHighlight and
     * scoreRisk repeat the same RGB as literals, so they won't follow edits here.
     */
    val accentStrong = Color(0xFFAF9CFD)

    val moneyGreen = Color(0xFF00FF94)
    val moneyRed = Color(0xFFFF6B8A)

    val scoreSocial = Color(0xFF377DF7)
    val scoreActivity = Color(0xFFFEB701)
    val scoreRisk = Color(0xFFAF9CFD)

    /** Explore list card background. */
    val exploreCardBg = Color(0xFF090E2E).copy(alpha = 0.74f)
    /** Gradient top of the explore list card. */
    val exploreCardGradientTop = Color(0xFF1C2969).copy(alpha = 0.72f)
    val exploreCardBorder = Color(0xFF9DABFF).copy(alpha = 0.16f)
    val exploreRoiGreen = Color(0xFF00FF94)
    /**
     * Same green as exploreRoiGreen at 60% alpha, so the label and value share a hue.
     */
    val exploreRoiLabel = Color(0xFF00FF94).copy(alpha = 0.6f)
    val exploreTxBlue = Color(0xFF97B6FF)
    val exploreTxLabel = Color(0xFF97B6FF).copy(alpha = 0.5f)
    val exploreUsersYellow = Color(0xFFFFB800)
    val exploreUsersLabel = Color(0xFFFFB800).copy(alpha = 0.5f)
    val explorePrice = Color(0xFFD9D9FF)
    val listDivider = Color.White.copy(alpha = 0.12f)
    val tableHeaderLabel = Color.White.copy(alpha = 0.30f)
    val titlePillBg = Color.White.copy(alpha = 0.06f)
    val rankLabel = Color(0xFFAEB9E1)
    val streakPillBg = Color(0xFFFF0049).copy(alpha = 0.06f)
    val newBadgeRed = Color(0xFFFF0049)

    // --- Container constraints ---
    /** Segment menu outer padding. */
    val figmaPanelPadding = 8.dp
    /** Gap between major home panels. */
    val figmaPanelGap = 12.dp
    /** Segment menu container radius. */
    val segmentMenuRadius = 60.dp

    // --- Shared Explore values ---
    val exploreSegmentHeight = 40.dp
    val panelRadius = 24.dp

    /** Home top tab bar height. */
    val homeSegmentHeight = 32.dp

    /** Home agents list block: header row height and total height. */
    val homeAgentsListHeaderRowHeight = 46.dp
    /**
     * This total includes the 46dp header row, leaving 238dp for list rows.
     */
    val homeAgentsListHeight = 284.dp

    /** Score ring size. */
    val scoreRingSize = 32.dp

    /** Score breakdown pill height. */
    val scorePillHeight = 48.dp

    /** WhaleScore center orb size. */
    val whaleScoreOrbSize = 48.dp
    val homeTopBarRadius = 24.dp
    val cardRadius = 16.dp
    val explorePanelRadius = 20.dp

    /** Screen horizontal gutter */
    val contentPadding = 16.dp

    /** Header row: horizontal inset and bottom spacing before the scroll body. */
    val headerHorizontalPadding = 16.dp
    val headerBottomSpacing = 8.dp
    /** Header icon size. */
    val headerIconSize = 24.dp
    /** Header avatar size. */
    val headerAvatarSize = 36.dp

    /** Main scroll content vertical padding (below header). */
    val scrollContentTopPadding = 12.dp
    /** Bottom scroll padding before floating nav (before platform inset). */
    val scrollContentBottomPadding = 24.dp

    // --- Floating bottom nav ---
    val bottomNavTotalHeight = 92.dp
    /**
     * bottomNavScrollInset below adds total height, bottom offset and scrollContentBottomPadding:
     * 92 + 33 + 24 = 149dp. Changing any of them moves where list tails stop.
     */
    val bottomNavBarWidth = 268.dp
    val bottomNavBarBodyHeight = 62.dp
    val bottomNavSavvySize = 60.dp
    val bottomNavSavvyOverlap = 32.dp
    /** How far the tray bottom sits from the screen bottom. */
    val bottomNavBottomOffset = 33.dp
    val bottomNavIconHitSize = 48.dp
    val bottomNavIconSize = 24.dp
    val bottomNavCircleMargin = 10.dp
    /** Active tab pill width. */
    val bottomNavTabPillWidth = 84.dp
    val bottomNavSelected = Color.Black
    /**
     * Object properties initialize top to bottom, so textMuted must stay declared above this line.
     */
    val bottomNavUnselected = textMuted
    /** Scroll inset so list tails above the floating nav. */
    val bottomNavScrollInset =
        bottomNavTotalHeight + bottomNavBottomOffset + scrollContentBottomPadding

    val bluprintStatHeight = 110.dp
    val exploreCardMinHeight = 288.dp
    val exploreShellBg = Color.Black.copy(alpha = 0.30f)

    object Staking {
        // Portfolio & Position block
        val portfolioBackground = Color.White.copy(alpha = 0.03f)
        val portfolioBorder = Color.White.copy(alpha = 0.10f)
        val addressDropdownBackground = Color(0xFFA291DA).copy(alpha = 0.15f)

        // Expanded position wrapper
        val expandedBlockBackground = Color.Black.copy(alpha = 0.30f)

        // Summary cards
        val panelBackground = Color.White.copy(alpha = 0.05f)
        val tabBarBackground = Color.Black.copy(alpha = 0.30f)
        val unitLabel = Color(0xFFAFB5BF)
        val lockedLine = Color(0xFFAF9CFD)
        // Derived from lockedLine at 35% alpha, so the border follows its hue. lockedLine must
        // stay declared first, and the same holds for the apr and rewards pairs at 45%.
        val lockedBorder = lockedLine.copy(alpha = 0.35f)
        val aprLine = Color(0xFF14CA74)
        val aprBorder = aprLine.copy(alpha = 0.45f)
        val rewardsLine = Color(0xFFFFB800)
        val rewardsBorder = rewardsLine.copy(alpha = 0.45f)
        val chartGridLine = Color.White.copy(alpha = 0.12f)
        val chartAxisLabel = Color(0xFF9098A0)
        val rewardBlue = Color(0xFF97B6FF)
        /** Metadata label tint. */
        val infoLabel = Color(0xFF7C7C7C)
        val chevronTint = Color(0xFFAEB9E1)
        val toastBackground = Color.White.copy(alpha = 0.06f)
        val modalBackground = Color(0xFF050913)
    }
}
