/*
 * Renders a full-screen, two-stage form for launching an agent, driven entirely by a
 * LaunchAgentUiState and caller-supplied callbacks. LaunchAgentSheet passes a screen name to
 * TrackCrashlyticsScreen and then delegates to CreateAgentFlowSheet, which shows agent-info fields
 * when state.step is 2 and token and chain fields for any other step. Every text field and chain
 * chip reports edits through onField with a string key naming the property, so the caller's
 * handler must recognize those keys and write values back into state. Moving between steps,
 * submitting and clearing errors happen only through the callbacks; the composables keep only
 * remembered lambdas and the scroll position.
 */
package com.dormevia.app.feature.agentbuilder

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties

import com.dormevia.app.core.crash.TrackCrashlyticsScreen
import com.dormevia.app.ui.theme.DashboardTheme

/**
 * Multi-step agent launch: agent info form, then token details and chain (BNB Chain / Arbitrum).
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun CreateAgentFlowSheet(
    state: LaunchAgentUiState,
    onField: (String, String) -> Unit,
    onNext: () -> Boolean,
    onLaunch: () -> Unit,
    onDismiss: () -> Unit,
    onClearError: () -> Unit,
) {
    // Copying the message into a local lets the null check smart-cast it for use inside the
    // dialog's text lambda.
    val errorMessage = state.errorMessage
    // The error dialog is drawn alongside the sheet's dialog, not instead of it; both outside
    // dismissal and OK call onClearError, so it stays up until the caller sets errorMessage back
    // to null.
    if (errorMessage != null) {
        AlertDialog(
            onDismissRequest = onClearError,
            confirmButton = {
                TextButton(onClick = onClearError) {
                    Text("OK")
                }
            },
            title = { Text("Error") },
            text = { Text(errorMessage) },
        )
    }
    // One dark color is shared by the scaffold, its body and the top bar, so the full-screen
    // dialog has a single uniform background.
    val ink = Color(0xFF050913)
    // Turning off usePlatformDefaultWidth lets the dialog span the screen instead of the
    // platform's narrower dialog width; a back press or outside tap calls onDismiss.
    Dialog(
        onDismissRequest = onDismiss,
        properties =
            DialogProperties(
                usePlatformDefaultWidth = false,
            ),
    ) {
        // The title, the action button and the body all branch on the same test: step 2 is agent
        // info, and every other step value shows the token page.
        Scaffold(
            modifier = Modifier.fillMaxSize().background(ink),
            topBar = {
                TopAppBar(
                    title = { Text(if (state.step == 2) "Agent Info" else "Token & Launch", color = Color.White) },
                    navigationIcon = {
                        TextButton(onClick = onDismiss) { Text("Cancel") }
                    },
                    actions = {
                        if (state.step == 2) {
                            // The wrapper discards the Boolean that onNext returns, so it fits
                            // onClick's no-result type; it is remembered per onNext instance so it
                            // is rebuilt only when that callback changes.
                            TextButton(onClick = remember(onNext) { { onNext() } }) { Text("Next") }
                        } else {
                            // Launch is disabled while a submission is running and once success is
                            // set, so a further tap cannot send the same launch again.
                            TextButton(
                                onClick = onLaunch,
                                enabled = !state.isSubmitting && !state.success,
                            ) {
                                Text(
                                    if (state.isSubmitting) "Submitting…" else "Launch",
                                    color = DashboardTheme.accentStrong,
                                )
                            }
                        }
                    },
                    colors = TopAppBarDefaults.topAppBarColors(containerColor = ink),
                )
            },
            containerColor = ink,
        ) { padding ->
            Column(
                Modifier
                    .fillMaxSize()
                    .padding(padding)
                    .verticalScroll(rememberScrollState())
                    .padding(16.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
                horizontalAlignment = Alignment.Start,
            ) {
                if (state.step == 2) {
                    Text(
                        "Agent introduction",
                        color = DashboardTheme.textMuted,
                        fontWeight = FontWeight.SemiBold,
                    )
                    // Each field's lambda is remembered keyed on onField, and its first argument
                    // is the key the caller uses to pick the property; typing "Ada" here calls
                    // onField("name", "Ada").
                    LaunchField("Name", state.name, remember(onField) { { v: String -> onField("name", v) } })
                    LaunchField("Category", state.category, remember(onField) { { v: String -> onField("category", v) } })
                    LaunchField("Image URL", state.agentImage, remember(onField) { { v: String -> onField("agentImage", v) } })
                    LaunchField(
                        "Introduction",
                        state.description,
                        remember(onField) { { v: String -> onField("description", v) } },
                    )
                    LaunchField(
                        "Instructions",
                        state.instructions,
                        remember(onField) { { v: String -> onField("instructions", v) } },
                    )
                    // The fee and the wallet are passed on as raw strings; nothing here checks
                    // that they are a number or an address.
                    LaunchField(
                        "Subscribe fee (USD)",
                        state.subscribeFee,
                        remember(onField) { { v: String -> onField("subscribeFee", v) } },
                    )
                    LaunchField(
                        "Receive wallet (EVM)",
                        state.receiveWallet,
                        remember(onField) { { v: String -> onField("receiveWallet", v) } },
                    )
                } else {
                    Text(
                        "Agent identity token",
                        color = DashboardTheme.textMuted,
                        fontWeight = FontWeight.SemiBold,
                    )
                    LaunchField(
                        "Token symbol",
                        state.tokenSymbol,
                        remember(onField) { { v: String -> onField("tokenSymbol", v) } },
                    )
                    LaunchField(
                        "Token name",
                        state.tokenName,
                        remember(onField) { { v: String -> onField("tokenName", v) } },
                    )
                    Text("Chain", color = DashboardTheme.textMuted, fontSize = 12.sp)
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                        // The value strings "bsc" and "arbitrum" are what gets written to
                        // tokenChain; if tokenChain holds anything else, neither chip appears
                        // selected.
                        ChainChip(
                            label = "BNB Chain",
                            value = "bsc",
                            selected = state.tokenChain,
                            onField = onField,
                        )
                        ChainChip(
                            label = "Arbitrum",
                            value = "arbitrum",
                            selected = state.tokenChain,
                            onField = onField,
                        )
                    }
                    LaunchField("Media link", state.mediaLink, remember(onField) { { v: String -> onField("mediaLink", v) } })
                    LaunchField(
                        "Website URL",
                        state.websiteUrl,
                        remember(onField) { { v: String -> onField("websiteUrl", v) } },
                    )
                    // Static note shown on the token page only; it does not change with the chosen
                    // chain.
                    Text(
                        "Launch submits your agent for review after paying the BLUAI ticker fee on BSC (same as web).",
                        color = DashboardTheme.textMuted,
                        fontSize = 12.sp,
                    )
                    // The transaction hash line appears only once the caller has put a non-null
                    // txHash into state.
                    state.txHash?.let { h ->
                        Text(
                            "Tx: $h",
                            color = DashboardTheme.moneyGreen,
                            fontSize = 12.sp,
                        )
                    }
                    // Shown together with the Launch button's disabled state, which also keys on
                    // success.
                    if (state.success) {
                        Text("Submitted for review.", color = DashboardTheme.moneyGreen)
                    }
                }
            }
        }
    }
}

/**
 * Controlled field: it displays only what the caller stores back into state, so if onChange does
 * not update the matching property, typing has no visible effect.
 */
@Composable
private fun LaunchField(
    label: String,
    value: String,
    onChange: (String) -> Unit,
) {
    OutlinedTextField(
        value = value,
        onValueChange = onChange,
        modifier = Modifier.fillMaxWidth(),
        label = { Text(label) },
    )
}

/**
 * Selection is derived by comparing selected against this chip's value; tapping sends that value
 * under the "tokenChain" key, so tapping Arbitrum calls onField("tokenChain", "arbitrum").
 */
@Composable
private fun ChainChip(
    label: String,
    value: String,
    selected: String,
    onField: (String, String) -> Unit,
) {
    val sel = selected == value
    val tint = if (sel) Color.White else DashboardTheme.textMuted
    // Keyed on both the callback and the value, so each chip keeps its own lambda across
    // recompositions.
    val onChain = remember(onField, value) { { onField("tokenChain", value) } }
    Text(
        text = label,
        modifier =
            Modifier
                .clip(CircleShape)
                .background(
                    if (sel) {
                        // The accent color at 35% alpha marks the selected chip; unselected chips
                        // use the glass surface with muted text.
                        DashboardTheme.accentStrong.copy(alpha = 0.35f)
                    } else {
                        DashboardTheme.glassSurface
                    },
                )
                .clickable(onClick = onChain)
                .padding(horizontal = 14.dp, vertical = 8.dp),
        color = tint,
        fontSize = 13.sp,
    )
}

/**
 * Public entry point that adds screen tracking; onClearError defaults to a remembered lambda that
 * does nothing, so with the default, tapping OK changes no state.
 */
@Composable
fun LaunchAgentSheet(
    state: LaunchAgentUiState,
    onField: (String, String) -> Unit,
    onNext: () -> Boolean,
    onLaunch: () -> Unit,
    onDismiss: () -> Unit,
    onClearError: () -> Unit = remember { {} },
) {
    // The name "LaunchAgent" is passed to the tracking helper before the sheet itself is composed.
    TrackCrashlyticsScreen("LaunchAgent")
    // All arguments pass through unchanged.
    CreateAgentFlowSheet(
        state = state,
        onField = onField,
        onNext = onNext,
        onLaunch = onLaunch,
        onDismiss = onDismiss,
        onClearError = onClearError,
    )
}
