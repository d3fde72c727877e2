/*
 * Renders a chat with one agent. It builds a session for the given agent, asks the view model to
 * load it, and redraws from the view model's uiState: a scrolling message list, an optional
 * streaming bubble, an error dialog and an input row. Typing goes back through updateInput,
 * sending through send, and the deposit or withdraw picks through pushFundingPanel. Apart from the
 * dropdown flag, the screen holds no state of its own. The id returned by
 * SavvyAgent.resolveMastraId for agentId decides whether the funding menu shows and whether typing
 * is allowed.
 */
package com.dormevia.app.feature.agentchat

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Send
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import com.dormevia.app.core.agents.AgentChatRouting
import com.dormevia.app.core.agents.ListedAgents
import com.dormevia.app.core.agents.SavvyAgent
import com.dormevia.app.core.crash.TrackCrashlyticsScreen
import com.dormevia.app.core.fundstransfer.FundsTransferConfig
import com.dormevia.app.core.state.AgentChatSession
import com.dormevia.app.core.state.AppState
import com.dormevia.app.ui.components.AppShellBackground
import com.dormevia.app.ui.theme.DashboardTheme
import com.dormevia.app.ui.util.rememberPrivateKeyResolver

/**
 * The opt-in covers the experimental Material 3 APIs used below, such as TopAppBar and
 * TopAppBarDefaults.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AgentChatScreen(
    agentId: String,
    agentName: String,
    appState: AppState,
    onClose: () -> Unit,
    onOpenAgent: ((ListedAgents.Entry) -> Unit)? = null,
    viewModel: AgentChatViewModel = hiltViewModel(),
) {
    TrackCrashlyticsScreen("AgentChat")
    // The session is remembered under agentId and agentName, so a new object is built only when
    // one of them changes; it is created with an empty list as its third argument.
    val session = remember(agentId, agentName) {
        AgentChatSession.agent(agentId, agentName, emptyList())
    }
    val uiState by viewModel.uiState.collectAsState()
    val token by appState.accessToken.collectAsState()
    val user by appState.user.collectAsState()
    // walletAddress is recomputed from the collected user on every recomposition, so a user change
    // flows into the load effect key and into every send.
    val walletAddress = appState.userAddress(user)
    val resolvePrivateKey = rememberPrivateKeyResolver()
    val listState = rememberLazyListState()
    // This one resolved id drives two flags: showHeaderFunding gates the deposit and withdraw
    // menu, and chatInputDisabled locks both the text field and the send button.
    val mastraAgentId = SavvyAgent.resolveMastraId(agentId)
    val showHeaderFunding = FundsTransferConfig.showsHeaderFunding(mastraAgentId)
    val chatInputDisabled = AgentChatRouting.isChatInputDisabled(mastraAgentId)
    // Sending is tied to streaming, so the send button stays disabled for as long as a reply is
    // streaming in.
    val isSending = uiState.isStreaming
    // This flag is remembered without keys, so it survives recomposition but starts closed again
    // whenever the screen re-enters composition.
    var fundingMenuOpen by remember { mutableStateOf(false) }

    // The effect restarts, cancelling any earlier run, whenever agentId, token or walletAddress
    // changes; a changed token or wallet therefore triggers a fresh load with the same remembered
    // session.
    LaunchedEffect(agentId, token, walletAddress) {
        viewModel.load(session, token, walletAddress)
    }

    // Scroll to the newest message whenever the message count changes.
    LaunchedEffect(uiState.messages.size) {
        // The effect is keyed on the message count, so in-place edits to existing messages do not
        // scroll. On an empty list lastIndex is -1 and nothing happens; with 5 messages it scrolls
        // to index 4. The streaming bubble sits after the messages and is not the target.
        val lastIndex = uiState.messages.lastIndex
        if (lastIndex >= 0) {
            listState.animateScrollToItem(lastIndex)
        }
    }

    // The dialog stays up for as long as errorMessage is non-null; both tapping outside and OK
    // call clearError.
    uiState.errorMessage?.let { message ->
        AlertDialog(
            onDismissRequest = viewModel::clearError,
            confirmButton = { TextButton(onClick = viewModel::clearError) { Text("OK", color = Color.White) } },
            title = { Text("Error") },
            text = { Text(message) },
        )
    }

    // The Box layers AppShellBackground under the Scaffold, whose transparent container and app
    // bar let that background show through.
    Box(modifier = Modifier.fillMaxSize()) {
        AppShellBackground()
        Scaffold(
        containerColor = Color.Transparent,
        topBar = {
            TopAppBar(
                title = { Text(agentName, color = Color.White, fontSize = 16.sp, maxLines = 1) },
                navigationIcon = { TextButton(onClick = onClose) { Text("Close", color = Color.White.copy(alpha = 0.85f)) } },
                actions = {
                    if (showHeaderFunding) {
                        // Wrapping the icon and menu in one Box anchors the DropdownMenu to the
                        // icon button's position.
                        Box {
                            IconButton(onClick = { fundingMenuOpen = true }) {
                                Icon(Icons.Filled.PlayArrow, contentDescription = "Fund / withdraw", tint = Color.White.copy(alpha = 0.9f))
                            }
                            DropdownMenu(
                                expanded = fundingMenuOpen,
                                onDismissRequest = { fundingMenuOpen = false },
                            ) {
                                // Each item closes the menu first and then hands its action to
                                // pushFundingPanel; Withdraw below does the same with its own
                                // action.
                                DropdownMenuItem(
                                    text = { Text("Deposit", color = Color.White) },
                                    onClick = {
                                        fundingMenuOpen = false
                                        viewModel.pushFundingPanel(TradingPanelAction.DEPOSIT)
                                    },
                                )
                                DropdownMenuItem(
                                    text = { Text("Withdraw", color = Color.White) },
                                    onClick = {
                                        fundingMenuOpen = false
                                        viewModel.pushFundingPanel(TradingPanelAction.WITHDRAW)
                                    },
                                )
                            }
                        }
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = Color.Transparent),
            )
        },
    ) { padding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding),
        ) {
            Box(modifier = Modifier.weight(1f).fillMaxWidth()) {
                // The spinner replaces the list only while loading with no messages; once any
                // message exists, the list stays visible during later loads.
                if (uiState.isLoading && uiState.messages.isEmpty()) {
                    CircularProgressIndicator(
                        color = DashboardTheme.accentStrong,
                        modifier = Modifier.align(Alignment.Center),
                    )
                } else {
                    LazyColumn(
                        state = listState,
                        modifier = Modifier
                            .fillMaxSize()
                            .padding(16.dp),
                        verticalArrangement = Arrangement.spacedBy(12.dp),
                    ) {
                        // Keys join the message id and its index, so repeated ids still stay
                        // unique; two messages with id "a" at positions 3 and 4 get "a-3" and
                        // "a-4". An insertion earlier in the list changes the keys of every item
                        // after it.
                        itemsIndexed(
                            uiState.messages,
                            key = { index, message -> "${message.id}-$index" },
                        ) { msgIndex, message ->
                            AgentChatMessageItem(
                                index = msgIndex,
                                message = message,
                                messages = uiState.messages,
                                session = session,
                                walletAddress = walletAddress,
                                resolvePrivateKey = resolvePrivateKey,
                                isSending = isSending,
                                viewModel = viewModel,
                                chatInputDisabled = chatInputDisabled,
                                authToken = token,
                                onOpenAgent = onOpenAgent,
                                uiState = uiState,
                            )
                        }
                        // While streaming, one extra item with the fixed key "streaming" follows
                        // the messages. It gets a click handler only when the session is a Savvy
                        // one and onOpenAgent was supplied.
                        if (uiState.isStreaming) {
                            item(key = "streaming") {
                                AgentChatStreamingBubble(
                                    content = uiState.streamingText,
                                    isSavvyAgent = session.isSavvy,
                                    onAgentClick = if (session.isSavvy && onOpenAgent != null) onOpenAgent else null,
                                )
                            }
                        }
                    }
                }
            }

            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(16.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Bottom,
            ) {
                // The field shows uiState.input, so each keystroke round-trips through updateInput
                // before it appears; it is disabled only by chatInputDisabled, not while sending.
                OutlinedTextField(
                    value = uiState.input,
                    onValueChange = viewModel::updateInput,
                    modifier = Modifier.weight(1f),
                    enabled = !chatInputDisabled,
                    placeholder = { Text("Message", color = Color.White.copy(alpha = 0.4f)) },
                    maxLines = 4,
                    colors = OutlinedTextFieldDefaults.colors(
                        focusedTextColor = Color.White,
                        unfocusedTextColor = Color.White,
                        disabledTextColor = Color.White.copy(alpha = 0.4f),
                        focusedContainerColor = Color.White.copy(alpha = 0.08f),
                        unfocusedContainerColor = Color.White.copy(alpha = 0.08f),
                        disabledContainerColor = Color.White.copy(alpha = 0.04f),
                        cursorColor = DashboardTheme.accentStrong,
                        focusedBorderColor = Color.Transparent,
                        unfocusedBorderColor = Color.Transparent,
                        disabledBorderColor = Color.Transparent,
                    ),
                    shape = RoundedCornerShape(12.dp),
                )
                // Sending needs three things: input allowed, no reply streaming, and non-blank
                // trimmed text ("   " keeps it disabled). It reuses the same session, token and
                // wallet address as the load effect.
                IconButton(
                    onClick = { viewModel.send(session, token, walletAddress) },
                    modifier = Modifier.size(40.dp),
                    enabled = !chatInputDisabled && !isSending && uiState.input.trim().isNotEmpty(),
                ) {
                    // The icon dims to 0.35 alpha only when chat input is disabled; when the
                    // button is disabled for sending or empty input, the tint stays at 0.85.
                    Icon(
                        Icons.AutoMirrored.Filled.Send,
                        contentDescription = "Send",
                        tint = Color.White.copy(alpha = if (chatInputDisabled) 0.35f else 0.85f),
                    )
                }
            }
        }
        }
    }
}
