/*
 * Renders a card that shows an agent in its free testing mode, with its avatar, name, a fixed
 * "FREE" pill, a countdown label and two action buttons. The caller owns all state: it passes the
 * agent, the remaining test seconds and the two click callbacks, and the panel only reads them.
 * The private formatter turns the optional seconds value into the countdown text, or into a
 * default label when no usable value is given.
 */
package com.dormevia.app.feature.agentbuilder

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.dormevia.app.core.network.WalletApi
import com.dormevia.app.feature.agentchat.AgentAvatar
import com.dormevia.app.ui.theme.DashboardTheme

@Composable
fun AgentBuilderTestingPanel(
    agent: WalletApi.MarsAgentItem,
    testExpiresInSeconds: Double? = null,
    onTestChat: () -> Unit,
    onLaunch: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // The title falls back to the agent id when the detail object or its name is null.
    val name = agent.agentDetail?.name ?: agent.agentId
    // Nothing here ticks on its own, so the countdown text changes only when the caller recomposes
    // with a new testExpiresInSeconds.
    val countdown = formatTestCountdown(testExpiresInSeconds)

    Column(
        modifier = modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Row(
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            AgentAvatar(
                icon = agent.agentDetail?.agentImage,
                agentId = agent.agentId,
                modifier = Modifier.size(48.dp),
            )
            // Weight 1f gives the name column all leftover width, so the right-hand status column
            // keeps its natural size and stays against the end edge.
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.spacedBy(4.dp),
            ) {
                Text(
                    text = name,
                    color = DashboardTheme.textPrimary,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Bold,
                )
                Text(
                    text = "FREE",
                    modifier = Modifier
                        .background(DashboardTheme.titlePillBg, CircleShape)
                        .padding(horizontal = 8.dp, vertical = 2.dp),
                    color = DashboardTheme.moneyGreen,
                    fontSize = 10.sp,
                    fontWeight = FontWeight.Bold,
                )
            }
            Column(
                horizontalAlignment = Alignment.End,
                verticalArrangement = Arrangement.spacedBy(4.dp),
            ) {
                Text(
                    text = "Testing Mode",
                    color = DashboardTheme.textMuted,
                    fontSize = 12.sp,
                    fontWeight = FontWeight.Medium,
                )
                Text(
                    text = countdown,
                    color = DashboardTheme.accentStrong,
                    fontSize = 12.sp,
                    fontWeight = FontWeight.Bold,
                )
            }
        }

        Row(
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // Both buttons use weight 1f, so they split the row into equal halves. The background
            // comes after the weight, so the pill shape fills each half.
            TextButton(
                onClick = onTestChat,
                modifier = Modifier
                    .weight(1f)
                    .background(
                        color = DashboardTheme.glassSurface,
                        shape = CircleShape,
                    ),
            ) {
                Text(
                    text = "Test",
                    color = DashboardTheme.accentStrong,
                    fontSize = 13.sp,
                    fontWeight = FontWeight.SemiBold,
                )
            }
            TextButton(
                onClick = onLaunch,
                modifier = Modifier
                    .weight(1f)
                    .background(Color.White, CircleShape),
            ) {
                Text(
                    text = "Launch",
                    color = Color.Black,
                    fontSize = 13.sp,
                    fontWeight = FontWeight.Bold,
                )
            }
        }
    }
}

/**
 * Turns a null, zero, negative or NaN input into the fixed default label, and any positive count
 * into an hours, minutes and seconds string.
 */
private fun formatTestCountdown(seconds: Double?): String {
    val total = seconds ?: return "72h test window"
    // Non-positive or NaN values fall back to the default label
    if (!(total > 0.0)) return "72h test window"
    // The fractional part is dropped, so 3725.9 gives 3725, which splits into h=1, m=125/60=2 and
    // s=5 and prints as "01h : 02m : 05s remaining".
    val sec = total.toLong()
    // Hours have no upper cap, so 90000 seconds shows as 25h. The %02d format only pads values to
    // at least two digits.
    val h = sec / 3600
    val m = (sec % 3600) / 60
    val s = sec % 60
    return String.format("%02dh : %02dm : %02ds remaining", h, m, s)
}
