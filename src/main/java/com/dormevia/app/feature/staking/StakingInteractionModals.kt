/*
 * Renders parts of the staking screen: a warning banner that lists load issues and offers a retry,
 * a card comparing wallet and mapping BLUP balances, and a dialog host that picks a modal from the
 * current StakingInteraction. The dialog host reads its values from StakingUiState and passes the
 * caller's callbacks straight to the modals. Two private chrome composables give each modal its
 * dark rounded card and close button, and StakingModalRow and StakingModalPrimaryButton build the
 * label/value rows and the action buttons. Nothing here holds its own state; what is shown, and
 * when the dialog closes, depends only on the parameters passed in.
 */
package com.dormevia.app.feature.staking

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Error
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog

import com.dormevia.app.core.crash.TrackCrashlyticsScreen
import com.dormevia.app.core.util.AddressFormat
import com.dormevia.app.core.util.NumberFormat
import com.dormevia.app.ui.components.BWImage
import com.dormevia.app.ui.components.GradientTitleText
import com.dormevia.app.ui.theme.DashboardTheme

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * Draws an orange card with a header line, a summary of issue kinds and up to four detailed
 * issues. With an empty issues list only the header shows, with Retry or a spinner, because the
 * summary, the rows and the overflow line all depend on issues being present.
 */
@Composable
fun StakingLoadDiagnosticsBanner(
    issues: List<StakingLoadIssue>,
    isLoading: Boolean,
    onRetry: () -> Unit,
) {
    Column(
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalAlignment = Alignment.Start,
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(12.dp))
            .border(1.dp, Color(0xFFFF9800).copy(alpha = 0.35f), RoundedCornerShape(12.dp))
            .background(Color(0xFFFF9800).copy(alpha = 0.12f))
            .padding(12.dp),
    ) {
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start,
        ) {
            Icon(
                imageVector = Icons.Default.Warning,
                contentDescription = null,
                tint = Color(0xFFFF9800),
                modifier = Modifier.size(18.dp),
            )
            Text(
                text = "Some data could not be loaded",
                color = DashboardTheme.textPrimary,
                fontSize = 13.sp,
                fontWeight = FontWeight.SemiBold,
                modifier = Modifier
                    .weight(1f)
                    .padding(start = 8.dp),
            )
            // While loading, the spinner takes the place of the Retry link, so onRetry cannot be
            // triggered again until isLoading turns false.
            if (isLoading) {
                CircularProgressIndicator(
                    color = Color.White,
                    strokeWidth = 2.dp,
                    modifier = Modifier.size(16.dp),
                )
            } else {
                Text(
                    text = "Retry",
                    color = DashboardTheme.accentStrong,
                    fontSize = 12.sp,
                    fontWeight = FontWeight.SemiBold,
                    modifier = Modifier.clickable(onClick = onRetry),
                )
            }
        }

        // Kind labels are deduplicated and then sorted in natural order before joining, so the
        // summary does not depend on issue order; for example, kinds labelled RPC, API and RPC
        // give "API · RPC".
        val labels = issues.map { it.kind.label }.distinct().sorted().joinToString(" · ")
        // An empty issues list joins to an empty string, so the summary line is left out.
        if (labels.isNotEmpty()) {
            Text(
                text = labels,
                color = DashboardTheme.textMuted,
                fontSize = 11.sp,
            )
        }

        // Only the first four issues, in list order, get a detail row, each showing the bracketed
        // kind, then the source above the detail text.
        issues.take(4).forEach { issue ->
            Row(
                verticalAlignment = Alignment.Top,
                horizontalArrangement = Arrangement.spacedBy(6.dp),
            ) {
                Text(
                    text = "[${issue.kind.label}]",
                    color = DashboardTheme.accent,
                    fontSize = 11.sp,
                    fontFamily = FontFamily.Monospace,
                )
                Column(
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start,
                ) {
                    Text(
                        text = issue.source,
                        color = DashboardTheme.textSecondary,
                        fontSize = 11.sp,
                        fontWeight = FontWeight.SemiBold,
                    )
                    Text(
                        text = issue.detail,
                        color = DashboardTheme.textMuted,
                        fontSize = 11.sp,
                    )
                }
            }
        }

        // The threshold must match take(4) above; with six issues, four rows are drawn and this
        // line reads "+2 more".
        if (issues.size > 4) {
            Text(
                text = "+${issues.size - 4} more",
                color = DashboardTheme.textMuted,
                fontSize = 11.sp,
            )
        }
    }
}

/**
 * Shows the wallet and mapping balances, each formatted to two decimals by NumberFormat.separator,
 * with a Claim pill and a history button next to the mapping balance.
 */
@Composable
fun StakingBlupBalanceRow(
    newBlupBalance: Double,
    oldBlupBalance: Double,
    canClaimMapping: Boolean,
    onClaim: () -> Unit,
    onHistory: () -> Unit,
) {
    // Outer card (clip=12dp, padding=4dp)
    Column(
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalAlignment = Alignment.Start,
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(12.dp))
            .background(Color(0xFF8282DF).copy(alpha = 0.2f))
            .padding(4.dp),
    ) {
        // Inner: BLUP row (clip=12dp, padding=8dp)
        Row(
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Top,
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(12.dp))
                .background(Color(0xFFAF9CFD).copy(alpha = 0.3f))
                .padding(8.dp),
        ) {
            Text("Wallet Balance", color = Color(0xFFAEB9E1), fontSize = 14.sp)
            Text(
                NumberFormat.separator(newBlupBalance, 2) + " BLUP",
                color = Color.White, fontSize = 14.sp, fontWeight = FontWeight.Bold,
            )
        }
        // Mapping row
        Row(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically,
            modifier = Modifier.fillMaxWidth().padding(horizontal = 4.dp),
        ) {
            Text("Mapping Balance", color = Color.White, fontSize = 14.sp, modifier = Modifier.weight(1f))
            Text(
                NumberFormat.separator(oldBlupBalance, 2) + " BLUP",
                color = Color(0xFFAEB9E1), fontSize = 14.sp, fontWeight = FontWeight.Bold,
            )
            // The pill only reacts when canClaimMapping is true; clickable comes before padding,
            // so the whole padded pill is the touch area, and alpha comes after background, so the
            // disabled state fades the text while the white pill keeps full opacity.
            Text(
                text = "Claim",
                color = Color.Black,
                fontSize = 12.sp,
                fontWeight = FontWeight.SemiBold,
                modifier = Modifier
                    .clip(RoundedCornerShape(50))
                    .background(Color.White)
                    .clickable(enabled = canClaimMapping, onClick = onClaim)
                    .padding(horizontal = 8.dp, vertical = 4.dp)
                    .alpha(if (canClaimMapping) 1f else 0.5f),
            )
            // The icon is drawn at 12dp inside a 24dp button, and tapping it only calls onHistory.
            IconButton(onClick = onHistory, modifier = Modifier.size(24.dp)) {
                Icon(
                    Icons.Default.Error,
                    contentDescription = "History",
                    tint = Color.White.copy(alpha = 0.5f),
                    modifier = Modifier.size(12.dp),
                )
            }
        }
    }
}

// ── Modals container (Dialog) ──────────────────────────────────────────

@Composable
fun StakingInteractionModal(
    sheet: StakingInteraction,
    state: StakingUiState,
    walletAddress: String?,
    onDismiss: () -> Unit,
    onClaimOldBlup: () -> Unit,
    onStakeOldBlup: () -> Unit,
    onUnstakeBlup: () -> Unit,
) {
    // Called outside the Dialog, in the caller's composition, whenever any staking modal is shown.
    TrackCrashlyticsScreen("StakingInteraction")
    // A back press or a tap outside the dialog calls onDismiss, as do the close and "Stake More"
    // buttons, so the dialog stays open until the caller changes or clears the sheet.
    Dialog(onDismissRequest = onDismiss) {
        // The object cases are matched by equality, while ClaimSuccess is matched by type because
        // it carries the data for the message.
        when (sheet) {
            StakingInteraction.StakeSuccess -> StakingSuccessModal(onClose = onDismiss)
            is StakingInteraction.ClaimSuccess -> StakingClaimSuccessModal(
                balance = sheet.balance,
                isWithdraw = sheet.isWithdraw,
                tokenLabel = sheet.tokenLabel,
                deliveryNote = sheet.deliveryNote,
                onClose = onDismiss,
            )
            // A null wallet address becomes an empty string before it is shortened for display;
            // the amount comes from oldBlupBSCBalance and the Stake button is enabled by
            // canStakeOldBLUP.
            StakingInteraction.OldBlupClaim -> StakingOldBlupClaimModal(
                walletAddress = walletAddress.orEmpty(),
                mappingBalance = state.oldBlupBSCBalance,
                canStake = state.canStakeOldBLUP,
                isLoading = state.isActionLoading,
                onClaim = onClaimOldBlup,
                onStake = onStakeOldBlup,
                onDismiss = onDismiss,
            )
            // The withdraw amounts come from the current stake's principal and rewards; the same
            // isActionLoading flag as the claim modal drives the button spinner.
            StakingInteraction.UnclaimBlup -> StakingUnclaimBlupModal(
                walletAddress = walletAddress.orEmpty(),
                principals = state.currentStakeAmount,
                rewards = state.currentStakeRewards,
                isLoading = state.isActionLoading,
                onWithdraw = onUnstakeBlup,
                onDismiss = onDismiss,
            )
        }
    }
}

/**
 * "Stake More" only calls onClose, so it closes the dialog and starts no action of its own.
 */
@Composable
private fun StakingSuccessModal(onClose: () -> Unit) {
    StakingSuccessChrome(onClose = onClose) {
        BWImage("v3/staking/icon/success", Modifier.size(88.dp))
        GradientTitleText("Staked Successfully!", 16.sp)
        StakingModalPrimaryButton(
            title = "Stake More",
            onClick = onClose,
            modifier = Modifier.fillMaxWidth(0.75f),
        )
    }
}

@Composable
private fun StakingClaimSuccessModal(
    balance: Double,
    isWithdraw: Boolean,
    tokenLabel: String,
    deliveryNote: String?,
    onClose: () -> Unit,
) {
    // The delivery date is today plus seven days in the device's default time zone, formatted
    // MM/dd/yyyy with US locale. Calendar carries the date over month and year ends, and the date
    // is computed again on each recomposition.
    val format = SimpleDateFormat("MM/dd/yyyy", Locale.US)
    val cal = Calendar.getInstance().apply { add(Calendar.DAY_OF_YEAR, 7) }
    val deliveryDate = format.format(cal.time)
    StakingSuccessChrome(onClose = onClose) {
        BWImage("v3/staking/icon/success", Modifier.size(88.dp))
        GradientTitleText(
            if (isWithdraw) "Withdrawn Successfully!" else "Claimed Successfully!",
            16.sp,
        )
        // A non-null deliveryNote replaces the whole sentence, amount included; otherwise the
        // sentence is built from the balance (two decimals), the token label and the computed
        // date. The date is computed either way.
        val note = deliveryNote
            ?: "${NumberFormat.separator(balance, 2)} $tokenLabel will arrive in your wallet on $deliveryDate"
        Text(
            text = note,
            color = Color(0xFF9098A0),
            fontSize = 14.sp,
            modifier = Modifier.padding(horizontal = 12.dp),
        )
    }
}

/**
 * Confirms moving the mapping balance, shown with zero decimals. The total equals the available
 * amount, because the gas fee and network are fixed text and are not subtracted.
 */
@Composable
private fun StakingOldBlupClaimModal(
    walletAddress: String,
    mappingBalance: Double,
    canStake: Boolean,
    isLoading: Boolean,
    onClaim: () -> Unit,
    onStake: () -> Unit,
    onDismiss: () -> Unit,
) {
    StakingInteractionChrome(title = "CLAIM", onDismiss = onDismiss) {
        StakingModalRow("Receive Wallet", AddressFormat.ellipsis(walletAddress))
        StakingModalRow("Available Amount", "${NumberFormat.separator(mappingBalance, 0)} BLUP")
        StakingModalRow("Network", "BSC")
        StakingModalRow("Gas Fee(Estimated)", "$0.01")
        StakingModalRow(
            label = "Total Receive(Estimated)",
            value = "${NumberFormat.separator(mappingBalance, 0)} BLUP",
            valueColor = Color(0xFFAF9CFD),
        )
        Row(
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.Top,
            modifier = Modifier.fillMaxWidth(),
        ) {
            // Both buttons share isLoading, so either action shows spinners on both and blocks
            // further taps; Stake is also disabled when canStake is false. Outlined only changes
            // Claim's text color and size; the background stays white.
            StakingModalPrimaryButton(
                title = "Claim",
                onClick = onClaim,
                isLoading = isLoading,
                modifier = Modifier.weight(1f),
                outlined = true,
            )
            StakingModalPrimaryButton(
                title = "Stake",
                onClick = onStake,
                isLoading = isLoading,
                enabled = canStake,
                modifier = Modifier.weight(1f),
            )
        }
    }
}

@Composable
private fun StakingUnclaimBlupModal(
    walletAddress: String,
    principals: Double,
    rewards: Double,
    isLoading: Boolean,
    onWithdraw: () -> Unit,
    onDismiss: () -> Unit,
) {
    // The total is a plain sum with nothing deducted for gas; for example, 100 principal plus 2.5
    // rewards shows 102.5, with decimals chosen by NumberFormat.separator's default.
    val total = principals + rewards
    StakingInteractionChrome(title = "WITHDRAW", onDismiss = onDismiss) {
        StakingModalRow("Receive Wallet", AddressFormat.ellipsis(walletAddress))
        StakingModalRow("Rewards", "${NumberFormat.separator(rewards)} BLUP")
        StakingModalRow("Principals", "${NumberFormat.separator(principals)} BLUP")
        StakingModalRow("Network", "BSC")
        StakingModalRow("Gas Fee(Estimated)", "$0.01")
        StakingModalRow(
            label = "Total Receive(Estimated)",
            value = "${NumberFormat.separator(total)} BLUP",
            valueColor = Color(0xFFAF9CFD),
        )
        // With no width modifier, this button is sized by its Box, so it is as wide as its label
        // or spinner rather than the whole card.
        StakingModalPrimaryButton(
            title = "Withdraw",
            onClick = onWithdraw,
            isLoading = isLoading,
        )
    }
}

// ── Modal chrome ───────────────────────────────────────────────────────

@Composable
private fun StakingSuccessChrome(
    onClose: () -> Unit,
    content: @Composable ColumnScope.() -> Unit,
) {
    // Success layout: the close button is aligned right on its own row, then the content is
    // centred with 24dp gaps between items.
    Column(
        verticalArrangement = Arrangement.spacedBy(24.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(16.dp))
            .background(Color(0xFF050913))
            .padding(20.dp),
    ) {
        Row(
            horizontalArrangement = Arrangement.End,
            verticalAlignment = Alignment.Top,
            modifier = Modifier.fillMaxWidth(),
        ) {
            IconButton(onClick = onClose) {
                Icon(
                    imageVector = Icons.Default.Close,
                    contentDescription = "Close",
                    tint = Color.White.copy(alpha = 0.5f),
                    modifier = Modifier.size(20.dp),
                )
            }
        }
        content()
    }
}

/**
 * Confirmation layout: the title and close button stay fixed in the header, while the body passed
 * as footer goes inside a scrolling column, so long rows can still be reached in a short dialog.
 */
@Composable
private fun StakingInteractionChrome(
    title: String,
    onDismiss: () -> Unit,
    footer: @Composable ColumnScope.() -> Unit,
) {
    Column(
        verticalArrangement = Arrangement.spacedBy(16.dp),
        horizontalAlignment = Alignment.Start,
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(16.dp))
            .background(Color(0xFF050913))
            .padding(20.dp),
    ) {
        Row(
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
            modifier = Modifier.fillMaxWidth(),
        ) {
            GradientTitleText(title, 16.sp)
            IconButton(onClick = onDismiss) {
                Icon(
                    imageVector = Icons.Default.Close,
                    contentDescription = "Close",
                    tint = Color.White.copy(alpha = 0.5f),
                    modifier = Modifier.size(20.dp),
                )
            }
        }
        // The scroll state is remembered at this call site, so the scroll position survives
        // recomposition while the modal stays open.
        Column(
            verticalArrangement = Arrangement.spacedBy(12.dp),
            horizontalAlignment = Alignment.Start,
            modifier = Modifier.verticalScroll(rememberScrollState()),
        ) {
            footer()
        }
    }
}

/**
 * Puts the grey label at the left and the bold value at the right; values are white unless
 * valueColor is passed, as the purple "Total Receive" rows do.
 */
@Composable
private fun StakingModalRow(
    label: String,
    value: String,
    valueColor: Color = Color.White,
) {
    Row(
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.Top,
        modifier = Modifier.fillMaxWidth(),
    ) {
        Text(label, color = Color(0xFF9098A0), fontSize = 16.sp)
        Text(value, color = valueColor, fontSize = 16.sp, fontWeight = FontWeight.Bold)
    }
}

@Composable
private fun StakingModalPrimaryButton(
    title: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    isLoading: Boolean = false,
    enabled: Boolean = true,
    outlined: Boolean = false,
) {
    // The button cannot be tapped while disabled or loading, and the white background fades to
    // half opacity in both cases. While loading, a spinner in the text color takes the place of
    // the title.
    val clickable = enabled && !isLoading
    Box(
        contentAlignment = Alignment.Center,
        modifier = modifier
            .height(48.dp)
            .clip(RoundedCornerShape(12.dp))
            .background(Color.White.copy(alpha = if (clickable) 1f else 0.5f))
            .clickable(enabled = clickable, onClick = onClick),
    ) {
        if (isLoading) {
            CircularProgressIndicator(
                color = if (outlined) Color(0xFF6235D0) else Color.Black,
                strokeWidth = 2.dp,
                modifier = Modifier.size(20.dp),
            )
        } else {
            Text(
                text = title,
                color = if (outlined) Color(0xFF6235D0) else Color.Black,
                fontSize = if (outlined) 12.sp else 16.sp,
                fontWeight = FontWeight.SemiBold,
            )
        }
    }
}
