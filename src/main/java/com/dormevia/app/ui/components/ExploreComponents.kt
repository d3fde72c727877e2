package com.dormevia.app.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dormevia.app.core.network.WalletApi
import com.dormevia.app.core.util.NumberFormat
import com.dormevia.app.ui.theme.DashboardTheme

@Composable
fun ExploreSearchBar(value: String, onValueChange: (String) -> Unit, modifier: Modifier = Modifier) {
    val shape = RoundedCornerShape(50)
    Row(
        modifier = modifier
            .fillMaxWidth()
            .clip(shape)
            .background(DashboardTheme.glassSurface)
            .border(1.dp, DashboardTheme.glassBorder, shape)
            .padding(horizontal = 14.dp, vertical = 10.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(Icons.Default.Search, contentDescription = null, tint = DashboardTheme.textMuted, modifier = Modifier.size(18.dp))
        Box(Modifier.weight(1f)) {
            if (value.isEmpty()) Text("Search agents", color = DashboardTheme.textMuted, fontSize = 14.sp)
            BasicTextField(
                value = value,
                onValueChange = onValueChange,
                singleLine = true,
                textStyle = TextStyle(color = Color.White, fontSize = 14.sp),
                cursorBrush = SolidColor(Color.White),
                modifier = Modifier.fillMaxWidth(),
            )
        }
    }
}

@Composable
fun ExploreFilterPill(
    label: String,
    selected: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
) {
    val shape = RoundedCornerShape(20.dp)
    Text(
        label,
        modifier = modifier
            .clip(shape)
            .background(if (selected) Color.White else DashboardTheme.titlePillBg)
            .border(1.dp, DashboardTheme.glassBorder, shape)
            .clickable(enabled = enabled, onClick = onClick)
            .padding(horizontal = 14.dp, vertical = 6.dp),
        color = if (selected) Color.Black else DashboardTheme.textPrimary,
        fontSize = 12.sp,
        fontWeight = if (selected) FontWeight.SemiBold else FontWeight.Normal,
        maxLines = 1,
    )
}

/** One explore list card: avatar, name, APY, transactions, users, description, price and call to action. */
@Composable
fun ExploreAgentCardView(
    agent: WalletApi.ParticipantAgent,
    priceLabel: String,
    ctaLabel: String,
    onSubscribe: () -> Unit,
    onChat: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val shape = RoundedCornerShape(DashboardTheme.explorePanelRadius)
    Column(
        modifier = modifier
            .fillMaxWidth()
            .clip(shape)
            .background(DashboardTheme.exploreCardBg)
            .border(1.dp, DashboardTheme.exploreCardBorder, shape)
            .clickable(onClick = onChat)
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Row(horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.CenterVertically) {
            RemoteAvatarImage(url = agent.icon, modifier = Modifier.size(52.dp).clip(CircleShape), fallbackPath = ImageAsset.defaultAgentAvatar)
            Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                Text(agent.name, color = Color.White, fontSize = 15.sp, fontWeight = FontWeight.SemiBold, maxLines = 1)
                agent.subName?.let { Text(it, color = DashboardTheme.textMuted, fontSize = 12.sp, maxLines = 1) }
            }
        }
        Row(Modifier.fillMaxWidth()) {
            ExploreStat("APY", agent.apy?.let { NumberFormat.separator(it, 2) + "%" } ?: "--", DashboardTheme.exploreRoiLabel, DashboardTheme.exploreRoiGreen)
            ExploreStat("Tx", agent.txCount?.toString() ?: "--", DashboardTheme.exploreTxLabel, DashboardTheme.exploreTxBlue)
            ExploreStat("Users", agent.totalUsers?.toString() ?: "--", DashboardTheme.exploreUsersLabel, DashboardTheme.exploreUsersYellow)
        }
        agent.description?.let {
            Text(it, color = DashboardTheme.textSecondary, fontSize = 12.sp, maxLines = 3, overflow = TextOverflow.Ellipsis)
        }
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            Text(priceLabel, color = DashboardTheme.explorePrice, fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
            Spacer(Modifier.weight(1f))
            Text(
                ctaLabel,
                modifier = Modifier
                    .heightIn(min = 32.dp)
                    .clip(RoundedCornerShape(20.dp))
                    .background(Color.White)
                    .clickable(onClick = onSubscribe)
                    .padding(horizontal = 16.dp, vertical = 8.dp),
                color = Color.Black,
                fontSize = 13.sp,
                fontWeight = FontWeight.SemiBold,
            )
        }
    }
}

@Composable
private fun androidx.compose.foundation.layout.RowScope.ExploreStat(label: String, value: String, labelColor: Color, valueColor: Color) {
    Column(Modifier.weight(1f), horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.spacedBy(4.dp)) {
        Text(label, color = labelColor, fontSize = 10.sp)
        Text(value, color = valueColor, fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
    }
}
