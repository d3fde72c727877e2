/*
 * Renders dialogs that list staking and claim history, picking the title and the content from the
 * `StakingHistory` value and reading the lists from `StakingUiState`. While `state.historyLoading`
 * is true, a skeleton replaces the content. Otherwise each content composable shows a "No data"
 * text for an empty list, or builds rows through the shared `HistoryTable` and `HistoryRow`, its
 * own claim cells, or label/value detail rows. Dates come from `formatHistoryDate` (it trims
 * timestamp strings) or from `formatHistorySeconds` (it formats epoch seconds as UTC days). Both
 * the BLUP withdraw label and the live claim countdown add 604_800 seconds to a stored time, and
 * the countdown recomputes itself every second.
 */
package com.dormevia.app.feature.staking

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Divider
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.dormevia.app.core.crash.TrackCrashlyticsScreen
import com.dormevia.app.core.network.StakeRecordItem
import com.dormevia.app.core.network.VeBluaiClaimRecordItem
import com.dormevia.app.core.util.NumberFormat
import com.dormevia.app.core.wallet.BLUAIStakingService
import com.dormevia.app.core.wallet.BLUPStakingService
import com.dormevia.app.ui.components.BWImage
import com.dormevia.app.ui.components.GradientTitleText
import com.dormevia.app.ui.components.SkeletonBox
import com.dormevia.app.ui.theme.DashboardTheme
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import kotlinx.coroutines.delay

/**
 * File-private palette: `statusActive` and `statusInactive` color the status cell, `rowMuted` is
 * the default body cell color, and `headerMuted` colors column headers.
 */
private val historyBg = Color(0xFF050913)
private val tableBg = Color(0xFF1D1C1E)
private val headerMuted = Color(0xFF6A6F7D)
private val rowMuted = Color(0xFFAEB9E1)
private val statusActive = Color(0xFF14CA74)
private val statusInactive = Color(0xFF7C7C7C)
private val labelMuted = Color(0xFF9098A0)

/**
 * Shows one history sheet in a dialog; `VE_BLUAI` reuses the BLUAI staking title but gets its own
 * content branch below, and the close button and dismiss request both call `onDismiss`.
 */
@Composable
fun StakingHistoryModal(
    sheet: StakingHistory,
    state: StakingUiState,
    onDismiss: () -> Unit
) {
    TrackCrashlyticsScreen("StakingHistory")
    // This `when` is used as an expression with no `else`, so a new `StakingHistory` value will
    // not compile until it gets a title here and a content branch further down.
    val title = when (sheet) {
        StakingHistory.BLUAI_STAKING,
        StakingHistory.VE_BLUAI -> "BLUAI STAKING HISTORY"
        StakingHistory.BLUP_STAKING -> "BLUP STAKING HISTORY"
        StakingHistory.BLUAI_CLAIM -> "BLUAI CLAIM HISTORY"
        StakingHistory.OLD_BLUP_CLAIM -> "CLAIM HISTORY"
    }

    // Turning off the platform default width lets the modifiers below decide the width: 95% of the
    // available width, capped at 720dp.
    Dialog(
        onDismissRequest = onDismiss,
        properties = DialogProperties(
            usePlatformDefaultWidth = false
        )
    ) {
        Column(
            modifier = Modifier
                .widthIn(max = 720.dp)
                .fillMaxWidth(0.95f)
                .background(historyBg, RoundedCornerShape(24.dp))
                .padding(horizontal = 16.dp, vertical = 20.dp)
        ) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Only the claim sheet shows the timer icon before the title; both branches give
                // the title box `weight(1f)`, which keeps the close button pinned to the right
                // edge.
                if (sheet == StakingHistory.BLUAI_CLAIM) {
                    BWImage(
                        path = "v4/timer_icon",
                        modifier = Modifier.size(32.dp)
                    )
                    Box(
                        modifier = Modifier
                            .padding(start = 8.dp)
                            .weight(1f)
                    ) {
                        GradientTitleText(title, fontSize = 16.sp)
                    }
                } else {
                    Box(
                        modifier = Modifier.weight(1f)
                    ) {
                        GradientTitleText(title, fontSize = 16.sp)
                    }
                }
                IconButton(onClick = onDismiss) {
                    BWImage("v4/popup_close_icon", contentDescription = "Close", modifier = Modifier.size(32.dp))
                }
            }

            // The table area is held between 320dp and 480dp tall; the content composables scroll
            // vertically inside that bound instead of growing the dialog.
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 16.dp)
                    .background(tableBg, RoundedCornerShape(16.dp))
                    .padding(horizontal = 12.dp, vertical = 24.dp)
                    .heightIn(min = 320.dp, max = 480.dp)
            ) {
                // The loading flag wins over the sheet type, so every sheet shows the same
                // skeleton until history has loaded.
                if (state.historyLoading) {
                    HistorySkeleton()
                } else {
                    when (sheet) {
                        StakingHistory.BLUAI_STAKING -> BluaiStakingHistoryContent(state.bluaiPositions)
                        // Falls back to the generic stake records when no veBLUAI records exist
                        StakingHistory.VE_BLUAI -> VeBluaiStakingHistoryContent(
                            state.veBluaiStakeRecords.ifEmpty { state.stakeRecords }
                        )
                        StakingHistory.BLUP_STAKING -> BlupStakingHistoryContent(state.blupStakeHistory)
                        StakingHistory.BLUAI_CLAIM -> BluaiClaimHistoryContent(state.veBluaiClaimHistory)
                        StakingHistory.OLD_BLUP_CLAIM -> OldBlupClaimHistoryContent(state.blupClaimHistory)
                    }
                }
            }
        }
    }
}

/**
 * Five 14dp placeholder bars spaced 12dp apart, used as the loading placeholder for every sheet.
 */
@Composable
private fun HistorySkeleton() {
    Column(
        Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        repeat(5) { SkeletonBox(Modifier.fillMaxWidth().height(14.dp), shape = RoundedCornerShape(4.dp)) }
    }
}

/**
 * Builds rows from on-chain positions; the Action text and its color both come from `closed`, and
 * `statusColumnIndex = 2` must stay in step with the Action position in `cols`.
 */
@Composable
private fun BluaiStakingHistoryContent(positions: List<BLUAIStakingService.StakingPosition>) {
    if (positions.isEmpty()) {
        HistoryEmptyState()
        return
    }
    Column(
        Modifier
            .fillMaxWidth()
            .verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        Text("Position", color = Color.White, fontSize = 18.sp, fontWeight = FontWeight.Medium)
        HistoryTable(headers = listOf("Start", "End", "Action", "Amount", "Reward")) {
            positions.forEach { position ->
                HistoryRow(
                    cols = listOf(
                        position.startTimeLabel,
                        position.unlockTimeLabel,
                        if (position.closed) "UNSTAKED" else "STAKING",
                        NumberFormat.separator(position.principal, 2),
                        NumberFormat.separator(position.accReward, 2)
                    ),
                    statusColor = if (position.closed) statusInactive else statusActive,
                    statusColumnIndex = 2
                )
            }
        }
    }
}

/**
 * A null `status` becomes an empty, inactive-colored cell. Upper-casing with `Locale.US` keeps the
 * "STAKING" comparison independent of the device locale. Amount and reward strings that are null
 * or do not parse fall back to 0.0 rather than failing.
 */
@Composable
private fun VeBluaiStakingHistoryContent(records: List<StakeRecordItem>) {
    if (records.isEmpty()) {
        HistoryEmptyState()
        return
    }
    Column(
        Modifier
            .fillMaxWidth()
            .verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        Text("Position", color = Color.White, fontSize = 18.sp, fontWeight = FontWeight.Medium)
        HistoryTable(headers = listOf("Start", "End", "Action", "Amount", "Reward")) {
            records.forEach { item ->
                val status = item.status.orEmpty().uppercase(Locale.US)
                HistoryRow(
                    cols = listOf(
                        formatHistoryDate(item.start_date),
                        formatHistoryDate(item.end_date),
                        status,
                        NumberFormat.separator(item.amount?.toDoubleOrNull() ?: 0.0, 2),
                        NumberFormat.separator(item.reward_total?.toDoubleOrNull() ?: 0.0, 2)
                    ),
                    statusColor = if (status.equals("STAKING", ignoreCase = true)) statusActive else statusInactive,
                    statusColumnIndex = 2
                )
            }
        }
    }
}

/**
 * The row color is active whenever the label contains "staking" or "withdrawing", so "Withdrawn
 * (...)" rows come out inactive. A null reward shows "--" instead of 0, and missing or
 * non-positive times also show "--".
 */
@Composable
private fun BlupStakingHistoryContent(records: List<BLUPStakingService.StakeHistoryRecord>) {
    if (records.isEmpty()) {
        HistoryEmptyState()
        return
    }
    Column(
        Modifier
            .fillMaxWidth()
            .verticalScroll(rememberScrollState())
    ) {
        HistoryTable(headers = listOf("Start", "Withdraw", "Action", "Amount", "Rewards")) {
            records.forEach { row ->
                val action = blupActionLabel(row)
                val color = if (action.contains("staking", ignoreCase = true) || action.contains("withdrawing", ignoreCase = true)) {
                    statusActive
                } else {
                    statusInactive
                }
                HistoryRow(
                    cols = listOf(
                        formatHistorySeconds(row.stakeTimeSeconds),
                        formatHistorySeconds(row.unstakeTimeSeconds),
                        action,
                        NumberFormat.separator(row.amount, 2),
                        row.rewards?.let { NumberFormat.separator(it, 2) } ?: "--"
                    ),
                    statusColor = color,
                    statusColumnIndex = 2
                )
            }
        }
    }
}

/**
 * Uses its own four-column layout with weights 1.3/1.3/0.8/0.8 instead of `HistoryTable`, and its
 * empty text takes `DashboardTheme.textMuted` rather than calling `HistoryEmptyState`.
 */
@Composable
private fun BluaiClaimHistoryContent(records: List<VeBluaiClaimRecordItem>) {
    if (records.isEmpty()) {
        Text(
            "No data",
            modifier = Modifier
                .fillMaxWidth()
                .padding(vertical = 48.dp),
            color = DashboardTheme.textMuted,
            fontSize = 14.sp,
            textAlign = TextAlign.Center
        )
        return
    }
    Column(
        Modifier
            .fillMaxWidth()
            .verticalScroll(rememberScrollState())
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .background(Color(0xFF1A1A1A))
                .padding(horizontal = 4.dp, vertical = 10.dp),
            verticalAlignment = Alignment.Top
        ) {
            // The header weights must match the body cell weights below, or the columns drift out
            // of line.
            ClaimHeaderCell("Claimed", weight = 1.3f)
            ClaimHeaderCell("Arrival", weight = 1.3f)
            ClaimHeaderCell("Status", weight = 0.8f)
            ClaimHeaderCell("Amount", weight = 0.8f)
        }
        // Only `isDistributed == true` counts as claimed; false or null both show "Claiming" in
        // the active color.
        records.forEachIndexed { index, item ->
            val isClaimed = item.isDistributed == true
            // Alternating row backgrounds
            val rowBg = if (index % 2 == 0) tableBg else Color(0xFF121214)
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(rowBg)
                    .padding(horizontal = 4.dp, vertical = 10.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                ClaimBodyCell(formatHistoryDate(item.applyTime), weight = 1.3f)
                ClaimBodyCell(formatHistoryDate(item.eligibleTime), weight = 1.3f)
                ClaimBodyCell(
                    if (isClaimed) "Claimed" else "Claiming",
                    weight = 0.8f,
                    color = if (isClaimed) statusInactive else statusActive
                )
                ClaimBodyCell(
                    NumberFormat.separator(item.rewardAmount?.toDoubleOrNull() ?: 0.0, 2),
                    weight = 0.8f
                )
            }
        }
    }
}

/**
 * Declared on `RowScope` so `Modifier.weight` is available; headers are cut to one line with an
 * ellipsis.
 */
@Composable
private fun RowScope.ClaimHeaderCell(text: String, weight: Float) {
    Text(
        text,
        modifier = Modifier.weight(weight),
        color = headerMuted,
        fontSize = 10.sp,
        fontWeight = FontWeight.Medium,
        overflow = TextOverflow.Ellipsis,
        maxLines = 1
    )
}

/**
 * Body cells allow two lines before ellipsizing and default to `rowMuted` unless a status color is
 * passed.
 */
@Composable
private fun RowScope.ClaimBodyCell(
    text: String,
    weight: Float,
    color: Color = rowMuted
) {
    Text(
        text,
        modifier = Modifier.weight(weight),
        color = color,
        fontSize = 10.sp,
        overflow = TextOverflow.Ellipsis,
        maxLines = 2
    )
}

/**
 * Each record is a stack of label/value lines, and a divider goes before every record except the
 * first. Arrival Date is shown as a fixed "--". Unclaimed records get a live countdown in place of
 * a status word.
 */
@Composable
private fun OldBlupClaimHistoryContent(records: List<BLUPStakingService.ClaimRecord>) {
    if (records.isEmpty()) {
        HistoryEmptyState()
        return
    }
    Column(
        Modifier
            .fillMaxWidth()
            .verticalScroll(rememberScrollState())
    ) {
        records.forEachIndexed { index, item ->
            if (index > 0) {
                Divider(
                    modifier = Modifier.padding(vertical = 8.dp),
                    color = Color.White.copy(alpha = 0.08f)
                )
            }
            HistoryDetailRow("Claimed Date", formatHistorySeconds(item.claimTimeSeconds))
            HistoryDetailRow("Arrival Date", "--")
            HistoryDetailRow("Amount", NumberFormat.separator(item.amount, 2) + " BLUP")
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top
            ) {
                Text("Status", color = labelMuted, fontSize = 16.sp)
                if (item.claimed) {
                    Text(
                        "Claimed",
                        color = statusActive,
                        fontSize = 16.sp,
                        fontWeight = FontWeight.Bold
                    )
                } else {
                    ClaimCountdownText(item.claimTimeSeconds)
                }
            }
        }
    }
}

/**
 * Both `remember` and `LaunchedEffect` are keyed on `claimTimeSeconds`, so a new timestamp resets
 * the label and restarts the loop. The loop stops when the coroutine is cancelled at `delay` as
 * the composable leaves composition.
 */
@Composable
private fun ClaimCountdownText(claimTimeSeconds: Long) {
    // Computing the first label up front means the first frame already shows a value before the
    // effect runs.
    var label by remember(claimTimeSeconds) { mutableStateOf(formatClaimCountdown(claimTimeSeconds)) }
    // Refreshes the countdown once per second
    LaunchedEffect(claimTimeSeconds) {
        while (true) {
            label = formatClaimCountdown(claimTimeSeconds)
            delay(1_000)
        }
    }
    Text(
        "Claiming ($label)",
        color = statusActive,
        fontSize = 16.sp,
        fontWeight = FontWeight.Bold
    )
}

@Composable
private fun HistoryEmptyState() {
    Column(
        Modifier
            .fillMaxWidth()
            .padding(vertical = 40.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        Text("No data", color = labelMuted, fontSize = 14.sp)
    }
}

/**
 * Every header gets `weight(1f)`, just like each `HistoryRow` cell, so headers and rows line up
 * only when they have the same number of entries. `content` runs inside this Column, so rows stack
 * under the header row.
 */
@Composable
private fun HistoryTable(
    headers: List<String>,
    content: @Composable () -> Unit
) {
    Column(
        Modifier
            .fillMaxWidth()
            .background(tableBg, RoundedCornerShape(16.dp))
            .padding(12.dp)
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(bottom = 8.dp),
            verticalAlignment = Alignment.Top
        ) {
            headers.forEach { header ->
                Text(
                    header,
                    modifier = Modifier.weight(1f),
                    color = headerMuted,
                    fontSize = 10.sp,
                    maxLines = 1
                )
            }
        }
        content()
    }
}

/**
 * Only the cell whose index equals `statusColumnIndex` gets `statusColor`; an index outside `cols`
 * leaves every cell `rowMuted`. A divider follows each row, including the last one.
 */
@Composable
private fun HistoryRow(
    cols: List<String>,
    statusColor: Color,
    statusColumnIndex: Int
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 8.dp),
        verticalAlignment = Alignment.Top
    ) {
        cols.forEachIndexed { index, value ->
            Text(
                value,
                modifier = Modifier.weight(1f),
                color = if (index == statusColumnIndex) statusColor else rowMuted,
                fontSize = 10.sp,
                maxLines = 2
            )
        }
    }
    Divider(color = Color.White.copy(alpha = 0.06f))
}

/**
 * The label sits at the left and the bold value is pushed to the right edge by `SpaceBetween`.
 */
@Composable
private fun HistoryDetailRow(label: String, value: String) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 4.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.Top
    ) {
        Text(label, color = labelMuted, fontSize = 16.sp)
        Text(
            value,
            color = Color.White,
            fontSize = 16.sp,
            fontWeight = FontWeight.Bold,
            textAlign = TextAlign.End
        )
    }
}

/**
 * The order of checks matters. A record that is not unstaked and has a positive `blockNumber` is
 * "Staking". Otherwise an explicit `claimed == false` (null counts as claimed) is "Withdrawing".
 * Then an unstaked record with a time is "Withdrawn" with its date. Anything else, such as not
 * unstaked with `blockNumber` 0 and claimed, falls through to a bare "Withdrawn".
 */
private fun blupActionLabel(record: BLUPStakingService.StakeHistoryRecord): String {
    if (!record.isUnstaked && record.blockNumber > 0) return "Staking"
    if (!(record.claimed ?: true)) {
        record.unstakeTimeSeconds?.let { unstakeSeconds ->
            // Funds become available seven days after unstaking
            val unlockSeconds = unstakeSeconds + 604_800L
            // The unlock time is the unstake time plus 604_800 seconds, for example 1_000_000
            // becomes 1_604_800. The date's dashes are swapped for slashes, giving yyyy/MM/dd.
            return "Withdrawing (${formatHistorySeconds(unlockSeconds).replace('-', '/')})"
        }
        return "Withdrawing"
    }
    if (record.isUnstaked && record.unstakeTimeSeconds != null) {
        return "Withdrawn (${formatHistorySeconds(record.unstakeTimeSeconds).replace('-', '/')})"
    }
    return "Withdrawn"
}

/**
 * Does no parsing or zone conversion. It keeps the first 19 characters (the length of
 * "yyyy-MM-ddTHH:mm:ss") and turns the T into a space, so fractional seconds and any zone suffix
 * are dropped.
 */
private fun formatHistoryDate(raw: String?): String {
    if (raw.isNullOrBlank()) return "--"
    val clean = raw.take(19).replace('T', ' ')
    // Leading whitespace can leave the first 19 characters blank even though `raw` itself was not
    // blank.
    return if (clean.isBlank()) "--" else clean
}

/**
 * Null, zero and negative values all show "--". A new formatter is built on every call, so no
 * formatter state is shared. Using UTC makes the shown day independent of the device time zone.
 */
private fun formatHistorySeconds(seconds: Long?): String {
    if (seconds == null || seconds <= 0L) return "--"
    val formatter = SimpleDateFormat("yyyy-MM-dd", Locale.US)
    formatter.timeZone = TimeZone.getTimeZone("UTC")
    return formatter.format(Date(seconds * 1_000L))
}

/**
 * Counts down to seven days after `claimTimeSeconds`, using whole seconds from the system clock,
 * and stops at zero once that moment has passed.
 */
private fun formatClaimCountdown(claimTimeSeconds: Long): String {
    // Claims unlock seven days after the claim time
    val unlockSeconds = claimTimeSeconds + 604_800L
    val remainingSeconds = (unlockSeconds - System.currentTimeMillis() / 1_000L).coerceAtLeast(0)
    // Hours are not folded into days, so a full week shows as 168h. Remaining 3725 seconds gives
    // 3725/3600 = 1h, 125/60 = 2m and 5s, formatted as "1h:02m:05s".
    val hours = remainingSeconds / 3600
    val minutes = (remainingSeconds % 3600) / 60
    val seconds = remainingSeconds % 60
    return String.format(Locale.US, "%dh:%02dm:%02ds", hours, minutes, seconds)
}
