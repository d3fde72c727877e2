/*
 * Node-action dialogs, all framed by NodeModalChrome, which supplies the dark rounded panel, the
 * gradient title and a Close button wired to the same callback as a dismiss request from the
 * dialog. The stake, claim and join dialogs keep their form state in remember and pass it to a
 * callback only when the button is pressed. The explore and license dialogs are read-only
 * scrollable lists of ModalRow label and value pairs. None of them closes itself after a submit
 * callback, so closing is up to the caller through onDismiss.
 */
package com.dormevia.app.feature.node

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.Checkbox
import androidx.compose.material3.FilterChip
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import com.dormevia.app.core.util.AddressFormat
import com.dormevia.app.core.util.NumberFormat
import com.dormevia.app.domain.model.LicenseItem
import com.dormevia.app.domain.model.MasterNodeListItem
import com.dormevia.app.domain.model.NodeUiState
import com.dormevia.app.feature.staking.LockPeriod
import com.dormevia.app.ui.theme.DashboardTheme

private val modalMuted = Color(0xFF9098A0)

@Composable
private fun NodeModalChrome(title: String, onDismiss: () -> Unit, content: @Composable ColumnScope.() -> Unit) {
    Dialog(onDismissRequest = onDismiss) {
        Column(
            Modifier
                .fillMaxWidth()
                .background(Color(0xFF050913), RoundedCornerShape(16.dp))
                .padding(20.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                // The title column takes the remaining width, so Close stays at the right edge.
                Column(Modifier.weight(1f)) { NodeGradientTitleText(title, 16.sp) }
                TextButton(onClick = onDismiss) { Text("Close") }
            }
            // The content runs in the Column's scope and so gets the 12dp spacing between its
            // items.
            content()
        }
    }
}

/**
 * Puts a muted label on the left and a white value on the right; every key and value line in these
 * dialogs uses it.
 */
@Composable
private fun ModalRow(label: String, value: String) {
    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
        Text(label, color = modalMuted, fontSize = 13.sp)
        Text(value, color = Color.White, fontSize = 13.sp)
    }
}

/**
 * Stakes BLUAI to activate nodes: 500 BLUAI per common node, 5000 per master node, locked under
 * the chosen staking plan, whose id is handed to [onSubmit] with the node count.
 */
@Composable
fun NodeUnlockModal(
    state: NodeUiState,
    bluaiBalance: Double,
    onDismiss: () -> Unit,
    onSubmit: (Int, Int) -> Unit,
) {
    // The count is kept as text so the field can be cleared, and non-digits are stripped on input;
    // an empty or overflowing entry parses to 0 nodes, which disables the button.
    var count by remember { mutableStateOf("1") }
    // remember resets when the dialog leaves composition, so each opening starts again at one node
    // and D90.
    var period by remember { mutableStateOf(LockPeriod.D90) }
    val nodes = count.toIntOrNull() ?: 0
    // unlockIsCommon sets both the per-node price and the title.
    val perNode = if (state.unlockIsCommon) 500.0 else 5000.0
    NodeModalChrome(if (state.unlockIsCommon) "STAKE COMMON NODES" else "STAKE MASTER NODES", onDismiss) {
        OutlinedTextField(
            value = count,
            onValueChange = { count = it.filter(Char::isDigit) },
            label = { Text("Nodes") },
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
            singleLine = true,
            modifier = Modifier.fillMaxWidth(),
        )
        Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            LockPeriod.bluaiPeriods.forEach { p ->
                FilterChip(selected = p == period, onClick = { period = p }, label = { Text(p.label) })
            }
        }
        // Required is the node count times the per-node price with no decimals, so 3 master nodes
        // give 15000.
        ModalRow("Required", "${NumberFormat.separator(nodes * perNode, 0)} BLUAI")
        ModalRow("Balance", "${NumberFormat.separator(bluaiBalance, 2)} BLUAI")
        // The plan id is read from the chosen period at tap time; the button's enabled state
        // depends only on the count and state.isLoading, not on the balance shown above.
        Button(onClick = { onSubmit(nodes, period.planId!!) }, enabled = nodes > 0 && !state.isLoading, modifier = Modifier.fillMaxWidth()) {
            Text("Stake To Initiate")
        }
    }
}

@Composable
fun NodeClaimModal(
    totalRewards: Double,
    submitting: Boolean,
    onDismiss: () -> Unit,
    onClaim: (String) -> Unit,
) {
    // The period goes to onClaim as the plain string "daily" or "weekly", and starts at daily.
    var period by remember { mutableStateOf("daily") }
    NodeModalChrome("CLAIM REWARDS", onDismiss) {
        ModalRow("Claimable", "${NumberFormat.separator(totalRewards, 4)} BLUAI")
        Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            listOf("daily", "weekly").forEach { p ->
                FilterChip(selected = p == period, onClick = { period = p }, label = { Text(p) })
            }
        }
        // The button is disabled while submitting or when nothing is claimable, and its label
        // reads "Claiming..." during a submission.
        Button(onClick = { onClaim(period) }, enabled = !submitting && totalRewards > 0, modifier = Modifier.fillMaxWidth()) {
            Text(if (submitting) "Claiming..." else "Claim")
        }
    }
}

@Composable
fun NodeHowToRunModal(onDismiss: () -> Unit) {
    NodeModalChrome("HOW TO RUN A NODE", onDismiss) {
        listOf(
            "1. Stake BLUAI to initiate your nodes.",
            "2. Sign in once a day with Operation Options, or turn on Delegate to sign in automatically every 24 hours.",
            "3. Claim the rewards your nodes earn from the wallet card.",
        ).forEach { Text(it, color = Color.White, fontSize = 14.sp) }
    }
}

@Composable
fun NodeExploreModal(masterNodeList: List<MasterNodeListItem>, onDismiss: () -> Unit) {
    NodeModalChrome("MASTER NODES", onDismiss) {
        // The empty message sits above the scroll column, which is capped at 420dp and scrolls
        // past that height.
        if (masterNodeList.isEmpty()) Text("No master nodes.", color = DashboardTheme.textMuted)
        Column(Modifier.heightIn(max = 420.dp).verticalScroll(rememberScrollState())) {
            // A null tokenNo becomes empty, so such a label reads "#3 ".
            masterNodeList.forEach { ModalRow("#${it.no} ${it.tokenNo.orEmpty()}", if (it.isStaked) "Staked" else "Not staked") }
        }
    }
}

@Composable
fun NodeLicenseModal(licenseList: List<LicenseItem>, onDismiss: () -> Unit) {
    NodeModalChrome("MY LICENSES", onDismiss) {
        if (licenseList.isEmpty()) Text("No licenses.", color = DashboardTheme.textMuted)
        Column(Modifier.heightIn(max = 420.dp).verticalScroll(rememberScrollState())) {
            licenseList.forEach { ModalRow("${it.nodeType} ${it.licenseId} ×${it.count}", if (it.isStaked) "Staked" else "Not staked") }
        }
    }
}

/** Picks the licenses to bring into [leaderAddress]'s community; promo-code licenses cannot join. */
@Composable
fun NodeLicenseJoinModal(
    leaderAddress: String,
    licenseList: List<LicenseItem>,
    isJoining: Boolean,
    joinError: String?,
    onDismiss: () -> Unit,
    onClearError: () -> Unit,
    onJoin: (List<String>) -> Unit,
) {
    // A snapshot list lets each checkbox recompose when the selection changes, and the picked ids
    // survive only while the dialog stays in composition.
    val picked = remember { mutableStateListOf<String>() }
    NodeModalChrome("JOIN COMMUNITY", onDismiss) {
        ModalRow("Leader", AddressFormat.ellipsis(leaderAddress))
        Column(Modifier.heightIn(max = 320.dp).verticalScroll(rememberScrollState())) {
            // Promo-code licenses are filtered out before display, so their ids can never enter
            // picked.
            licenseList.filter { it.promoCode == null }.forEach { license ->
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // Any toggle first clears the shown join error, then adds the id when checked
                    // or removes it when unchecked.
                    Checkbox(
                        checked = license.licenseId in picked,
                        onCheckedChange = { on ->
                            onClearError()
                            if (on) picked.add(license.licenseId) else picked.remove(license.licenseId)
                        },
                    )
                    Text("${license.nodeType} ${license.licenseId}", color = Color.White, fontSize = 13.sp)
                }
            }
        }
        joinError?.let { Text(it, color = Color(0xFFFF5252), fontSize = 13.sp) }
        // toList hands the caller a copy, so later toggles do not change the list it received; the
        // button is disabled when nothing is picked or while a join is in progress.
        Button(onClick = { onJoin(picked.toList()) }, enabled = picked.isNotEmpty() && !isJoining, modifier = Modifier.fillMaxWidth()) {
            Text(if (isJoining) "Joining..." else "Join")
        }
    }
}
