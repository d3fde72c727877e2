/*
 * Draws the dashboard's chrome: two top headers, a notification bell with an unread badge, a
 * tappable avatar, a bottom navigation bar and a plain back link. Every composable here is
 * stateless. Callers pass the signed-in flag, unread count, selected tab and click callbacks, and
 * each tap is only forwarded to a callback. Both headers share one trailing cluster, the bell plus
 * avatar, which is shown only when `isAuthenticated` is true. Bitmap assets are drawn through
 * `BWImage` by path string.
 */
package com.dormevia.app.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowLeft
import androidx.compose.material.icons.outlined.Home
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.PlatformTextStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.LineHeightStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dormevia.app.core.config.DashboardTab
import com.dormevia.app.ui.theme.DashboardTheme

/**
 * Top header for main screens: a pill of four shortcut icons on the left and the signed-in cluster
 * pushed to the right. Only the first icon passes a description (the COMMUNITY tab label); the
 * other three use HeaderIcon's null default.
 */
@Composable
fun DashboardAppHeader(
    userPhotoURL: String?,
    isAuthenticated: Boolean,
    unreadCount: Int = 0,
    onCommunity: () -> Unit,
    onNodes: () -> Unit,
    onStaking: () -> Unit,
    onAirdrop: () -> Unit,
    onNotifications: () -> Unit = {},
    onAvatarTap: () -> Unit,
    modifier: Modifier = Modifier,
) {
    Row(
        modifier = modifier
            .fillMaxWidth()
            .padding(horizontal = DashboardTheme.headerHorizontalPadding)
            .padding(bottom = DashboardTheme.headerBottomSpacing),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // `clip` comes before `background` so the fill takes the circle shape, and the border
        // reuses `CircleShape`. On a row wider than it is tall, this gives fully rounded ends.
        Row(
            modifier = Modifier
                .clip(CircleShape)
                .background(DashboardTheme.glassSurface)
                .border(1.dp, DashboardTheme.glassBorder, CircleShape)
                .padding(horizontal = 6.dp, vertical = 4.dp),
            horizontalArrangement = Arrangement.spacedBy(0.dp),
            verticalAlignment = Alignment.Top,
        ) {
            HeaderIcon(ImageAsset.agentCommunity, onCommunity, DashboardTab.COMMUNITY.label)
            HeaderIcon("v4/icon_Nodes_v4", onNodes)
            HeaderIcon("v4/icon_Staking_v4", onStaking)
            HeaderIcon("v4/icon_Airdrop_v4", onAirdrop)
        }
        // The weighted spacer takes all leftover width, so the trailing cluster sits flush right.
        // When signed out, it simply fills the rest of the row.
        Spacer(Modifier.weight(1f))
        // Signed out, the bell and avatar are not composed at all, so no space is reserved for
        // them.
        if (isAuthenticated) {
            Row(
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                NotificationBellButton(
                    unreadCount = unreadCount,
                    onClick = onNotifications,
                )
                RainbowAvatarButton(
                    photoURL = userPhotoURL,
                    size = DashboardTheme.headerAvatarSize,
                    onClick = onAvatarTap,
                )
            }
        }
    }
}

/**
 * Same outer layout and trailing cluster as DashboardAppHeader, but with a back arrow in place of
 * the shortcut pill.
 */
@Composable
fun DashboardBackHeader(
    userPhotoURL: String?,
    isAuthenticated: Boolean,
    unreadCount: Int = 0,
    onBack: () -> Unit,
    onNotifications: () -> Unit = {},
    onAvatarTap: () -> Unit,
    modifier: Modifier = Modifier,
) {
    Row(
        modifier = modifier
            .fillMaxWidth()
            .padding(horizontal = DashboardTheme.headerHorizontalPadding)
            .padding(bottom = DashboardTheme.headerBottomSpacing),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The tap area is `headerIconSize` + 12dp square, larger than the 20dp arrow, which gives
        // a bigger touch target.
        Box(
            modifier = Modifier
                .size(DashboardTheme.headerIconSize + 12.dp)
                .clickable(onClick = onBack),
            contentAlignment = Alignment.Center,
        ) {
            Icon(Icons.AutoMirrored.Filled.KeyboardArrowLeft, "Back", Modifier.size(20.dp), Color.White)
        }
        Spacer(Modifier.weight(1f))
        if (isAuthenticated) {
            Row(
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                NotificationBellButton(
                    unreadCount = unreadCount,
                    onClick = onNotifications,
                )
                RainbowAvatarButton(photoURL = userPhotoURL, size = DashboardTheme.headerAvatarSize, onClick = onAvatarTap)
            }
        }
    }
}

/**
 * The outer box is 8dp larger than the avatar, leaving 4dp around the centered glass circle. The
 * badge is aligned to the outer box's top-end corner and shifted 4dp right and 4dp up, so it
 * overhangs that box.
 */
@Composable
fun NotificationBellButton(
    unreadCount: Int,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Caps the visible count: 150 shows "99+", 7 shows "7". This value is read only inside the
    // `unreadCount > 0` branch.
    val badgeText = if (unreadCount > 99) "99+" else unreadCount.toString()
    Box(
        modifier = modifier
            .size(DashboardTheme.headerAvatarSize + 8.dp)
            .semantics {
                // The spoken description uses the uncapped count, so 150 reads "Notifications, 150
                // unread" even though the badge shows "99+".
                contentDescription = if (unreadCount > 0) {
                    "Notifications, $unreadCount unread"
                } else {
                    "Notifications"
                }
            }
            .clickable(onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        Box(
            modifier = Modifier
                .size(DashboardTheme.headerAvatarSize)
                .clip(CircleShape)
                .background(DashboardTheme.glassSurface)
                .border(1.dp, DashboardTheme.glassBorder, CircleShape),
            contentAlignment = Alignment.Center,
        ) {
            BWImage(
                "v4/icon_notification_bell",
                modifier = Modifier.size(18.dp),
                contentScale = ContentScale.Fit,
                colorFilter = ColorFilter.tint(Color.White),
            )
        }
        // Zero or negative counts draw no badge.
        if (unreadCount > 0) {
            // Height is fixed at 16dp and width is at least 16dp, and the 99dp corner radius
            // clamps to a full pill. One digit gives a 16dp circle. From 10 upward, 4dp of inner
            // padding per side lets the red pill widen around "10" or "99+". The padding comes
            // after `background`, so it stays inside the red.
            Box(
                modifier = Modifier
                    .align(Alignment.TopEnd)
                    .offset(x = 4.dp, y = (-4).dp)
                    .height(16.dp)
                    .defaultMinSize(minWidth = 16.dp)
                    .clip(RoundedCornerShape(99.dp))
                    .background(Color(0xFFFF3B30))
                    .padding(horizontal = if (unreadCount > 9) 4.dp else 0.dp),
                contentAlignment = Alignment.Center,
            ) {
                // Font padding is turned off and line height is trimmed at both ends so the 10sp
                // digits centre vertically in the 16dp badge.
                Text(
                    text = badgeText,
                    modifier = Modifier.align(Alignment.Center),
                    color = Color.White,
                    fontSize = 10.sp,
                    fontWeight = FontWeight.Bold,
                    textAlign = TextAlign.Center,
                    maxLines = 1,
                    style = TextStyle(
                        platformStyle = PlatformTextStyle(includeFontPadding = false),
                        lineHeightStyle = LineHeightStyle(
                            alignment = LineHeightStyle.Alignment.Center,
                            trim = LineHeightStyle.Trim.Both,
                        ),
                    ),
                )
            }
        }
    }
}

/**
 * Makes the avatar ring tappable. `size` is passed straight to RainbowAvatarRing, and the
 * clickable box wraps whatever size that ring draws.
 */
@Composable
fun RainbowAvatarButton(
    photoURL: String?,
    size: Dp,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    Box(
        modifier = modifier.clickable(onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        RainbowAvatarRing(photoURL = photoURL, size = size)
    }
}

/**
 * Gives every shortcut a fixed 36dp tap target, whatever `headerIconSize` is, with the image
 * centered inside. `description` goes to BWImage, which is left to handle the null default.
 */
@Composable
private fun HeaderIcon(path: String, onClick: () -> Unit, description: String? = null) {
    Box(
        modifier = Modifier
            .size(36.dp)
            .clickable(onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        BWImage(path, Modifier.size(DashboardTheme.headerIconSize), ContentScale.Fit, description)
    }
}

/**
 * Floating bottom bar. The inner box is `bottomNavTotalHeight` tall, but the background and tab
 * row use only `bottomNavBarBodyHeight` at its bottom, leaving headroom for the centre button to
 * rise above the bar. Tabs sit at the two ends so the middle stays free for that button.
 */
@Composable
fun DashboardBottomNav(
    selected: DashboardTab,
    onSavvyTap: () -> Unit,
    onTabTap: (DashboardTab) -> Unit,
    modifier: Modifier = Modifier,
) {
    Box(
        modifier = modifier
            .fillMaxWidth()
            .padding(bottom = DashboardTheme.bottomNavBottomOffset),
        contentAlignment = Alignment.BottomCenter,
    ) {
        Box(
            modifier = Modifier.size(DashboardTheme.bottomNavBarWidth, DashboardTheme.bottomNavTotalHeight),
            contentAlignment = Alignment.BottomCenter,
        ) {
            // The background image and the tab row share the same size and the parent's
            // bottom-centre alignment, so the row lies exactly over the image.
            BWImage(
                "v4/bottom_nav_bg",
                modifier = Modifier.size(DashboardTheme.bottomNavBarWidth, DashboardTheme.bottomNavBarBodyHeight),
                contentScale = ContentScale.Fit,
            )
            // The horizontal padding is `bottomNavCircleMargin`, which insets the two tab pills
            // from the bar's rounded ends.
            Row(
                modifier = Modifier
                    .size(DashboardTheme.bottomNavBarWidth, DashboardTheme.bottomNavBarBodyHeight)
                    .padding(horizontal = DashboardTheme.bottomNavCircleMargin, vertical = 6.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                NavButton(DashboardTab.HOME, selected) { onTabTap(DashboardTab.HOME) }
                // The weighted spacer pushes EXPLORE to the far end, opening the centre gap.
                Spacer(Modifier.weight(1f))
                NavButton(DashboardTab.EXPLORE, selected) { onTabTap(DashboardTab.EXPLORE) }
            }
            // Composed last, so it draws above the bar and takes taps where it overlaps the tabs.
            // It is bottom-aligned, then lifted by `bottomNavSavvyOverlap`.
            Box(
                modifier = Modifier
                    .align(Alignment.BottomCenter)
                    .offset(y = -DashboardTheme.bottomNavSavvyOverlap)
                    .clickable(onClick = onSavvyTap),
                contentAlignment = Alignment.TopStart,
            ) {
                BWImage(
                    "v4/bottom_icon_agent_savvy",
                    modifier = Modifier
                        .size(DashboardTheme.bottomNavSavvySize)
                        .clip(CircleShape),
                    contentScale = ContentScale.Crop,
                )
            }
        }
    }
}

/**
 * A tab is active when it equals `selected`. Active tabs get a white pill and the selected tint,
 * inactive ones a transparent pill and the unselected tint. `RoundedCornerShape(50)` is
 * percent-based, so the pill is a stadium at any height.
 */
@Composable
private fun NavButton(
    tab: DashboardTab,
    selected: DashboardTab,
    onClick: () -> Unit,
) {
    val active = selected == tab
    val tint = if (active) DashboardTheme.bottomNavSelected else DashboardTheme.bottomNavUnselected
    Column(
        modifier = Modifier
            .width(DashboardTheme.bottomNavTabPillWidth)
            .clip(RoundedCornerShape(50))
            .background(if (active) Color.White else Color.Transparent)
            .clickable(onClick = onClick)
            .padding(vertical = 6.dp),
        verticalArrangement = Arrangement.spacedBy(0.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // Only HOME and EXPLORE have icons. Any other tab renders its label alone.
        when (tab) {
            DashboardTab.HOME -> Icon(Icons.Outlined.Home, tab.label, Modifier.size(20.dp), tint)
            DashboardTab.EXPLORE -> BWImage(
                "v4/bot",
                modifier = Modifier.size(20.dp),
                contentScale = ContentScale.Fit,
                colorFilter = ColorFilter.tint(tint),
            )
            else -> {}
        }
        // The label stays on one line and clips instead of wrapping, so a long label cannot make
        // the fixed-width pill taller. The 11sp line height with trimming keeps the icon and text
        // tight.
        Text(
            tab.label,
            color = tint,
            maxLines = 1,
            softWrap = false,
            overflow = TextOverflow.Clip,
            style = TextStyle(
                fontSize = 10.sp,
                fontWeight = if (active) FontWeight.SemiBold else FontWeight.Normal,
                lineHeight = 11.sp,
                platformStyle = PlatformTextStyle(includeFontPadding = false),
                lineHeightStyle = LineHeightStyle(
                    alignment = LineHeightStyle.Alignment.Center,
                    trim = LineHeightStyle.Trim.Both,
                ),
            ),
        )
    }
}

/**
 * The whole full-width row is the tap target, not just the arrow. The icon has no description
 * because the "Back" text already names the action.
 */
@Composable
fun DashboardBackButton(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    Row(
        modifier = modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(bottom = 4.dp),
        horizontalArrangement = Arrangement.spacedBy(4.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(Icons.AutoMirrored.Filled.KeyboardArrowLeft, null, Modifier.size(16.dp), DashboardTheme.accentStrong)
        Text("Back", color = DashboardTheme.accentStrong, fontSize = 14.sp, fontWeight = FontWeight.Medium)
    }
}
