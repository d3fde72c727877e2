/*
 * Renders the total-balance card, which shows a muted heading and then either a spinner while the
 * balance loads or the total with its PnL line, followed by the wallet and agent breakdown panel;
 * it holds no state and shows only what the caller passes in.
 */
package com.dormevia.app.feature.financial

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dormevia.app.ui.components.BalanceBreakdownPanel
import com.dormevia.app.ui.components.FigmaGlassCard
import com.dormevia.app.ui.theme.DashboardTheme

/** Total balance with today's PnL line, and the wallet / agent split below it. */
@Composable
fun FinancialTotalBalanceCard(
    totalBalance: String,
    pnlLine: String,
    pnlIsPositive: Boolean,
    walletHoldingsUsd: Double?,
    agentAllocationsUsd: Double,
    balanceLoading: Boolean,
    allocationsLoading: Boolean,
    modifier: Modifier = Modifier,
) {
    FigmaGlassCard(modifier = modifier) {
        Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Text("Total Balance", color = DashboardTheme.textMuted, fontSize = 12.sp)
            // While balanceLoading is true, one 24dp spinner replaces both the total and the PnL
            // line, so neither is shown without the other.
            if (balanceLoading) {
                CircularProgressIndicator(Modifier.size(24.dp), color = DashboardTheme.accentStrong)
            } else {
                Text(totalBalance, color = DashboardTheme.textPrimary, fontSize = 28.sp, fontWeight = FontWeight.Bold)
                // The colour comes only from pnlIsPositive and the text is never parsed, so the
                // caller must keep the sign in pnlLine and this flag in agreement.
                Text(
                    pnlLine,
                    color = if (pnlIsPositive) DashboardTheme.moneyGreen else DashboardTheme.moneyRed,
                    fontSize = 12.sp,
                )
            }
            // The breakdown stays on screen during loading; its wallet half reuses balanceLoading
            // while the agent half has its own allocationsLoading flag, so the two halves can
            // finish at different times.
            BalanceBreakdownPanel(
                walletHoldingsUsd = walletHoldingsUsd,
                agentAllocationsUsd = agentAllocationsUsd,
                walletHoldingsLoading = balanceLoading,
                agentAllocationsLoading = allocationsLoading,
            )
        }
    }
}
