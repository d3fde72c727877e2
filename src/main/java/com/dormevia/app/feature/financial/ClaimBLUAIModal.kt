/*
 * Renders a dialog showing a reward's claimable and total BLUAI amounts formatted to four
 * decimals, a single status line, any error text, a spinner while a claim runs, and Claim and
 * Cancel buttons. The dialog holds no state of its own: the caller supplies isClaiming and
 * errorMessage and reacts to onClaim and onDismiss. After a claim, the caller must recompose this
 * with updated values for the dialog to show the result.
 */
package com.dormevia.app.feature.financial

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import com.dormevia.app.core.crash.TrackCrashlyticsScreen
import com.dormevia.app.core.util.NumberFormat
import com.dormevia.app.core.wallet.SimpleBLUAIRewardService
import com.dormevia.app.ui.theme.DashboardTheme

@Composable
internal fun ClaimBLUAIModal(
    reward: SimpleBLUAIRewardService.UserReward,
    isClaiming: Boolean,
    errorMessage: String?,
    onDismiss: () -> Unit,
    onClaim: () -> Unit,
) {
    TrackCrashlyticsScreen("ClaimBluai")
    Dialog(onDismissRequest = onDismiss) {
        Column(
            modifier = Modifier
                .background(Color(0xFF050913), RoundedCornerShape(16.dp))
                .padding(20.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            Text("Claim BLUAI Rewards", color = DashboardTheme.textPrimary, fontWeight = FontWeight.Bold)
            Text(
                "Claimable: ${NumberFormat.separator(reward.claimableAmount, 4)} BLUAI",
                color = DashboardTheme.moneyGreen,
            )
            Text(
                "Total earned: ${NumberFormat.separator(reward.totalAmount, 4)} BLUAI",
                color = DashboardTheme.textMuted,
                style = MaterialTheme.typography.bodySmall,
            )
            // The checks run in this order and only the first match shows, so a reward flagged
            // both claimed and banned reads Already claimed; a reward that can be claimed shows no
            // status line.
            if (reward.claimed) {
                Text("Already claimed.", color = DashboardTheme.textMuted)
            } else if (reward.banned) {
                Text("Claim unavailable.", color = DashboardTheme.moneyRed)
            } else if (!reward.canClaim) {
                Text("Nothing to claim yet.", color = DashboardTheme.textMuted)
            }
            // Shown alongside any status line, and it stays until the caller passes null.
            if (errorMessage != null) {
                Text(errorMessage, color = DashboardTheme.moneyRed, style = MaterialTheme.typography.bodySmall)
            }
            if (isClaiming) {
                CircularProgressIndicator(color = DashboardTheme.accentStrong)
            }
            // Disabled while isClaiming is true so repeated taps cannot start a second claim; it
            // follows canClaim alone, not the claimed or banned flags.
            Button(
                onClick = onClaim,
                enabled = reward.canClaim && !isClaiming,
                modifier = Modifier.fillMaxWidth(),
            ) { Text("Claim") }
            // Stays enabled during a claim and calls the same onDismiss as tapping outside the
            // dialog.
            Button(
                onClick = onDismiss,
                modifier = Modifier.fillMaxWidth(),
            ) { Text("Cancel") }
        }
    }
}
