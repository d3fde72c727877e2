/*
 * Shows a bottom-sheet chat with one agent: a drag handle, a header with avatar, name, beta label
 * and optional deposit/withdraw chips, the message list, an input row and an agent switcher.
 * AgentChatSheet keeps its own copy of the session, derives header and routing values from it, and
 * passes user actions to AgentChatViewModel while reading all chat content from its uiState.
 * Whenever the agent changes, whether by the switcher row or by an agent link inside a message,
 * the same order of calls runs: update the local session, tell AppState, clear the initial-prompt
 * flag, call switchAgent, then load.
 */
package com.dormevia.app.feature.agentchat

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Send
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dormevia.app.core.agents.AgentChatRouting
import com.dormevia.app.core.agents.AgentRepository
import com.dormevia.app.core.agents.ListedAgents
import com.dormevia.app.core.agents.SavvyAgent
import com.dormevia.app.core.agents.SavvyStarterQuestions
import com.dormevia.app.core.crash.TrackCrashlyticsScreen
import com.dormevia.app.core.fundstransfer.FundsTransferConfig
import com.dormevia.app.core.state.AgentChatSession
import com.dormevia.app.core.state.AgentChatSwitcherItem
import com.dormevia.app.core.state.AppState
import com.dormevia.app.ui.theme.DashboardTheme
import com.dormevia.app.ui.util.rememberPrivateKeyResolver

/** Background color of the agent chat sheet. */
val AgentChatSheetBackground = Color(0xFF080913)

@Composable
fun AgentChatSheet(
    session: AgentChatSession,
    appState: AppState,
    walletAddress: String?,
    onDismiss: () -> Unit,
    viewModel: AgentChatViewModel,
    modifier: Modifier = Modifier,
) {
    // Registers this screen's name for crash reporting each time the composable runs.
    TrackCrashlyticsScreen("AgentChatSheet")
    val uiState by viewModel.uiState.collectAsState()
    val token by appState.accessToken.collectAsState()
    val pkResolver = rememberPrivateKeyResolver()
    val investmentRefreshSeq = uiState.investmentRefreshSeq
    val listState = rememberLazyListState()
    // The local session is keyed on the incoming session object, so switching agents inside the
    // sheet only changes this copy; a new session passed in from outside discards those switches
    // and resets the initial-prompt flag.
    var sessionState by remember(session) { mutableStateOf(session) }
    var initialPromptSent by remember(session) { mutableStateOf(false) }

    val isSending = uiState.isStreaming
    // Falls back to the incoming session's switcher list when the local copy has an empty one.
    val switcherItems = sessionState.switcherAgents.ifEmpty { session.switcherAgents }
    // Savvy sessions always use the fixed id "SavvyAgentV2". Every other agent goes through
    // resolveMastraId. This resolved id, not sessionState.agentId, drives the avatar, funding
    // chips, input lock and beta label.
    val headerAgentId = if (sessionState.isSavvy) {
        "SavvyAgentV2"
    } else {
        SavvyAgent.resolveMastraId(sessionState.agentId)
    }
    // Switcher items are matched on their id field by normalized key, so ids that differ only in
    // form still match.
    val currentSwitcherItem = switcherItems.firstOrNull {
        it.id == AgentRepository.normalizeKey(headerAgentId)
    }
    // Icon precedence: the fixed Savvy icon, then the matching switcher item's icon, then a
    // ListedAgents lookup by id and name, which is also used when the switcher item has no icon.
    val headerAvatarIcon = when {
        sessionState.isSavvy -> "v4/bottom_icon_agent_savvy"
        currentSwitcherItem != null ->
            currentSwitcherItem.icon ?: ListedAgents.icon(headerAgentId, sessionState.agentName)
        else -> ListedAgents.icon(headerAgentId, sessionState.agentName)
    }
    val showsHeaderFunding = FundsTransferConfig.showsHeaderFunding(headerAgentId)
    // True only when there are no messages, nothing is loading and no reply is streaming, so a
    // chat waiting for its first reply doesn't count as empty.
    val isEmptyChat = uiState.messages.isEmpty() && !uiState.isLoading && !isSending
    val isInputDisabled = AgentChatRouting.isChatInputDisabled(headerAgentId)
    // The official-trading check runs first, so an id matching both checks gets "Beta V2.0". Only
    // an id that is a fund-transfer agent but not the official one gets "Beta V1.0".
    val betaLabel = when {
        FundsTransferConfig.isOfficialTradingAgent(headerAgentId) -> "Beta V2.0"
        FundsTransferConfig.isTradingFundTransferAgent(headerAgentId) -> "Beta V1.0"
        else -> "Beta V2.0"
    }

    // Reloads history whenever the open id, agent, Savvy flag, stream mode, token or wallet
    // changes. Because the token and wallet are keys, signing in or switching wallets refetches
    // the chat.
    LaunchedEffect(
        session.openId,
        sessionState.agentId,
        sessionState.isSavvy,
        sessionState.usesCustomChatStream,
        token,
        walletAddress,
    ) {
        viewModel.load(sessionState, token, walletAddress)
    }

    // Sends the session's initial prompt once, when the chat is still empty.
    LaunchedEffect(sessionState.initialPrompt, uiState.isLoading, uiState.messages.size) {
        val prompt = sessionState.initialPrompt
        if (!prompt.isNullOrBlank() &&
            !initialPromptSent &&
            !uiState.isLoading &&
            uiState.messages.isEmpty() &&
            !AgentChatRouting.isChatInputDisabled(headerAgentId)
        ) {
            // The flag is set before sending because the send changes messages.size, which reruns
            // this effect; without the flag the same prompt could be sent again.
            initialPromptSent = true
            // send takes no text argument, so the prompt is placed into the input first, the same
            // pattern the starter questions use.
            viewModel.updateInput(prompt)
            viewModel.send(sessionState, token, walletAddress)
        }
    }

    // While streaming, the target is messages.size, which is the streaming bubble placed after the
    // messages. For example, 3 messages plus a stream scroll to index 3; with no stream they
    // scroll to lastIndex 2. An empty, non-streaming chat does not scroll.
    LaunchedEffect(uiState.messages.size, uiState.isStreaming, uiState.streamingText) {
        val scrollIndex = when {
            uiState.isStreaming -> uiState.messages.size
            uiState.messages.isNotEmpty() -> uiState.messages.lastIndex
            else -> return@LaunchedEffect
        }
        // runCatching keeps a failed or interrupted scroll animation from throwing out of the
        // effect.
        if (scrollIndex >= 0 && scrollIndex <= uiState.messages.size) {
            runCatching { listState.animateScrollToItem(scrollIndex, scrollOffset = 0) }
        }
    }

    // The dialog stays on screen while errorMessage is non-null. Both the OK button and an outside
    // dismiss clear the error in the view model.
    uiState.errorMessage?.let { error ->
        AlertDialog(
            onDismissRequest = viewModel::clearError,
            confirmButton = { TextButton(onClick = viewModel::clearError) { Text("OK") } },
            title = { Text("Chat") },
            text = { Text(error) },
        )
    }

    Column(
        modifier = modifier
            .fillMaxSize()
            .background(AgentChatSheetBackground),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // Drag handle
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 10.dp),
            contentAlignment = Alignment.Center,
        ) {
            Box(
                modifier = Modifier
                    .width(36.dp)
                    .size(36.dp, 4.dp)
                    .clip(CircleShape)
                    .background(Color.White.copy(alpha = 0.22f)),
            )
        }
        // The deposit and withdraw chips only push a funding panel onto the view model; the header
        // itself holds no funding state.
        AgentChatHeader(
            agentName = sessionState.agentName,
            avatarIcon = headerAvatarIcon,
            agentId = headerAgentId,
            betaLabel = betaLabel,
            showsHeaderFunding = showsHeaderFunding,
            onDeposit = { viewModel.pushFundingPanel(TradingPanelAction.DEPOSIT) },
            onWithdraw = { viewModel.pushFundingPanel(TradingPanelAction.WITHDRAW) },
        )
        HorizontalDivider(color = Color.White.copy(alpha = 0.08f))
        // weight(1f) gives the message area all the height left over, keeping the input and
        // switcher pinned at the bottom.
        Box(
            modifier = Modifier
                .weight(1f)
                .fillMaxWidth(),
            contentAlignment = Alignment.TopStart,
        ) {
            // The spinner shows only when loading with no messages, so a reload with existing
            // history keeps the list visible. An empty Savvy chat shows a headline instead. Other
            // empty chats show an empty list.
            if (uiState.isLoading && uiState.messages.isEmpty()) {
                CircularProgressIndicator(
                    modifier = Modifier.align(Alignment.Center),
                    color = DashboardTheme.accentStrong,
                )
            } else if (isEmptyChat && sessionState.isSavvy) {
                Text(
                    text = "Invest Money Smarter",
                    modifier = Modifier
                        .align(Alignment.Center)
                        .padding(horizontal = 24.dp),
                    color = Color.White,
                    fontSize = 24.sp,
                )
            } else {
                LazyColumn(
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(horizontal = 16.dp, vertical = 12.dp),
                    state = listState,
                    verticalArrangement = Arrangement.spacedBy(12.dp),
                ) {
                    // Adding the index to the key keeps keys unique even if two messages share an
                    // id.
                    itemsIndexed(uiState.messages, key = { index, msg -> "${msg.id}-$index" }) { index, msg ->
                        AgentChatMessageItem(
                            index = index,
                            message = msg,
                            session = sessionState,
                            walletAddress = walletAddress,
                            resolvePrivateKey = pkResolver,
                            isSending = isSending,
                            viewModel = viewModel,
                            chatInputDisabled = isInputDisabled,
                            authToken = token,
                            uiState = uiState,
                            onOpenAgent = { entry ->
                                switchToListedAgent(
                                    entry = entry,
                                    sessionState = sessionState,
                                    switcherItems = switcherItems,
                                    onSessionChange = { sessionState = it },
                                    onResetInitialPrompt = { initialPromptSent = false },
                                    viewModel = viewModel,
                                    appState = appState,
                                    token = token,
                                    walletAddress = walletAddress,
                                )
                            },
                        )
                    }
                    // The streaming bubble gets a fixed key and always comes after every message,
                    // which is the item the auto-scroll targets at index messages.size.
                    if (uiState.isStreaming) {
                        item(key = "streaming") {
                            AgentChatStreamingBubble(
                                content = uiState.streamingText,
                                isSavvyAgent = sessionState.isSavvy,
                                onAgentClick = { entry ->
                                    switchToListedAgent(
                                        entry = entry,
                                        sessionState = sessionState,
                                        switcherItems = switcherItems,
                                        onSessionChange = { sessionState = it },
                                        onResetInitialPrompt = { initialPromptSent = false },
                                        viewModel = viewModel,
                                        appState = appState,
                                        token = token,
                                        walletAddress = walletAddress,
                                    )
                                },
                            )
                        }
                    }
                }
            }
        }
        // A starter question fills the input and sends it in one tap, so it goes through the same
        // send path as typed text.
        AgentChatInputSection(
            input = uiState.input,
            isSending = isSending,
            isSavvyEmpty = isEmptyChat && sessionState.isSavvy,
            isInputDisabled = isInputDisabled,
            onInputChange = viewModel::updateInput,
            onSend = { viewModel.send(sessionState, token, walletAddress) },
            onStarterQuestion = { question ->
                viewModel.updateInput(question)
                viewModel.send(sessionState, token, walletAddress)
            },
        )
        // The divider and switcher appear only when there is at least one agent to switch between.
        if (switcherItems.isNotEmpty()) {
            HorizontalDivider(color = Color.White.copy(alpha = 0.08f))
            AgentChatSwitcher(
                agents = switcherItems,
                selectedAgentId = sessionState.agentId,
                onSelect = { item ->
                    val nextId = if (item.isSavvy) "SavvyAgentV2" else item.agentId
                    if (AgentRepository.normalizeKey(nextId) != AgentRepository.normalizeKey(headerAgentId)) {
                        val usesCustom = AgentChatRouting.usesCustomChatStream(nextId)
                        // initialPrompt is cleared so the new agent doesn't receive the previous
                        // session's opening prompt, while the switcher list carries over
                        // unchanged.
                        val nextSession = sessionState.copy(
                            agentId = nextId,
                            agentName = item.name,
                            isSavvy = item.isSavvy,
                            initialPrompt = null,
                            usesCustomChatStream = usesCustom,
                        )
                        // Order matters here: the local session and AppState are updated first,
                        // then the flag is reset, then the view model switches agent before
                        // loading the new session's history.
                        sessionState = nextSession
                        appState.openAgentChat(nextSession)
                        initialPromptSent = false
                        viewModel.switchAgent(nextId, item.name, usesCustom)
                        viewModel.load(nextSession, token, walletAddress)
                    }
                },
                modifier = Modifier.padding(top = 10.dp, bottom = 8.dp),
            )
        }
    }
}

/**
 * Switches the chat to an agent named in a message or the streaming bubble; the caller supplies
 * callbacks to update its local session and initial-prompt flag. It returns early when the
 * target's normalized key equals the current agent's, counting Savvy as "SavvyAgentV2". Unlike the
 * switcher row, it matches switcher items on agentId, prefers the switcher's name and icon over
 * the entry's, and appends the agent to the switcher when it isn't listed yet, so it stays
 * selectable afterwards. The new session is never Savvy. It then makes the same calls as the
 * switcher, in the same order.
 */
internal fun switchToListedAgent(
    entry: ListedAgents.Entry,
    sessionState: AgentChatSession,
    switcherItems: List<AgentChatSwitcherItem>,
    onSessionChange: (AgentChatSession) -> Unit,
    onResetInitialPrompt: () -> Unit,
    viewModel: AgentChatViewModel,
    appState: AppState,
    token: String?,
    walletAddress: String?,
) {
    val nextId = entry.agentId
    val currentKey = AgentRepository.normalizeKey(
        if (sessionState.isSavvy) "SavvyAgentV2" else sessionState.agentId,
    )
    if (AgentRepository.normalizeKey(nextId) == currentKey) {
        return
    }
    val switcherItem = switcherItems.firstOrNull {
        AgentRepository.normalizeKey(it.agentId) == AgentRepository.normalizeKey(nextId)
    }
    val nextName = switcherItem?.name ?: entry.name
    val usesCustom = AgentChatRouting.usesCustomChatStream(nextId)
    // Copies the list, so appending never changes the switcher list held by the current session.
    val switcher = sessionState.switcherAgents.toMutableList()
    // Adds the listed agent to the switcher if it isn't there yet.
    if (switcher.none { AgentRepository.normalizeKey(it.agentId) == AgentRepository.normalizeKey(nextId) }) {
        switcher.add(AgentChatSwitcherItem(nextId, nextName, switcherItem?.icon ?: entry.icon))
    }
    val nextSession = sessionState.copy(
        agentId = nextId,
        agentName = nextName,
        isSavvy = false,
        initialPrompt = null,
        switcherAgents = switcher,
        usesCustomChatStream = usesCustom,
    )
    onSessionChange(nextSession)
    appState.openAgentChat(nextSession)
    onResetInitialPrompt()
    viewModel.switchAgent(nextId, nextName, usesCustom)
    viewModel.load(nextSession, token, walletAddress)
}

/**
 * Lays out the avatar, a name and beta-label column, and the optional funding chips in one row.
 * The column and the spacer each take weight 1f, so they split the free width equally and push the
 * chips to the right edge. The name is cut to one line.
 */
@Composable
private fun AgentChatHeader(
    agentName: String,
    avatarIcon: String?,
    agentId: String,
    betaLabel: String,
    showsHeaderFunding: Boolean,
    onDeposit: () -> Unit,
    onWithdraw: () -> Unit,
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        AgentAvatar(
            icon = avatarIcon,
            agentId = agentId,
            modifier = Modifier.size(48.dp),
            agentName = agentName,
        )
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.spacedBy(6.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            Text(
                text = agentName,
                color = Color.White,
                fontSize = 14.sp,
                maxLines = 1,
            )
            Text(
                text = betaLabel,
                modifier = Modifier
                    .background(Color.White.copy(alpha = 0.15f), RoundedCornerShape(5.dp))
                    .padding(horizontal = 8.dp, vertical = 3.dp),
                color = Color.White.copy(alpha = 0.6f),
                fontSize = 10.sp,
                fontWeight = FontWeight.Bold,
            )
        }
        Spacer(modifier = Modifier.weight(1f))
        if (showsHeaderFunding) {
            Row(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top,
            ) {
                HeaderFundingChip(label = "Deposit", onClick = onDeposit)
                HeaderFundingChip(label = "Withdraw", onClick = onWithdraw)
            }
        }
    }
}

/**
 * Draws a pill-shaped tappable label. Because clip comes first, the background, border and touch
 * ripple all follow the circle shape. Because clickable comes before padding, the whole padded
 * pill responds to taps. softWrap false keeps labels like "Withdraw" on a single line.
 */
@Composable
private fun HeaderFundingChip(
    label: String,
    onClick: () -> Unit,
) {
    Text(
        text = label,
        modifier = Modifier
            .clip(CircleShape)
            .background(Color.White.copy(alpha = 0.1f))
            .border(1.dp, Color.White.copy(alpha = 0.15f), CircleShape)
            .clickable(onClick = onClick)
            .padding(horizontal = 10.dp, vertical = 6.dp),
        color = Color.White,
        fontSize = 11.sp,
        fontWeight = FontWeight.SemiBold,
        softWrap = false,
        maxLines = 1,
    )
}

/**
 * Shows starter questions only for an empty Savvy chat, in a row that scrolls sideways so any
 * number fits. The text field is disabled only for locked agents and stays editable while a reply
 * streams. Send is enabled only when the agent isn't locked, nothing is sending, and the trimmed
 * input is non-empty: input "   " leaves it disabled. The icon dims only for a locked agent, not
 * while sending.
 */
@Composable
private fun AgentChatInputSection(
    input: String,
    isSending: Boolean,
    isSavvyEmpty: Boolean,
    isInputDisabled: Boolean = false,
    onInputChange: (String) -> Unit,
    onSend: () -> Unit,
    onStarterQuestion: (String) -> Unit,
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 12.dp, vertical = 8.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        if (isSavvyEmpty) {
            Row(
                modifier = Modifier.horizontalScroll(rememberScrollState()),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                SavvyStarterQuestions.questions.forEach { question ->
                    Text(
                        text = question,
                        modifier = Modifier
                            .border(1.dp, Color.White.copy(alpha = 0.12f), CircleShape)
                            .background(Color.White.copy(alpha = 0.08f), CircleShape)
                            .clickable { onStarterQuestion(question) }
                            .padding(horizontal = 12.dp, vertical = 8.dp),
                        color = Color.White.copy(alpha = 0.85f),
                        fontSize = 12.sp,
                    )
                }
            }
        }
        Row(
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.Bottom,
        ) {
            // maxLines = 4 lets the field grow to four lines and then scroll inside itself rather
            // than push the list up further.
            OutlinedTextField(
                value = input,
                onValueChange = onInputChange,
                modifier = Modifier.weight(1f),
                enabled = !isInputDisabled,
                placeholder = { Text("Type your question...") },
                maxLines = 4,
                shape = RoundedCornerShape(14.dp),
                colors = OutlinedTextFieldDefaults.colors(
                    focusedTextColor = Color.White,
                    unfocusedTextColor = Color.White,
                    disabledTextColor = Color.White.copy(alpha = 0.4f),
                    focusedContainerColor = Color.White.copy(alpha = 0.08f),
                    unfocusedContainerColor = Color.White.copy(alpha = 0.08f),
                    disabledContainerColor = Color.White.copy(alpha = 0.04f),
                    cursorColor = DashboardTheme.accentStrong,
                    focusedBorderColor = Color.White.copy(alpha = 0.1f),
                    unfocusedBorderColor = Color.White.copy(alpha = 0.1f),
                    disabledBorderColor = Color.White.copy(alpha = 0.06f),
                ),
            )
            IconButton(
                onClick = onSend,
                modifier = Modifier.size(40.dp),
                enabled = !isInputDisabled && !isSending && input.trim().isNotEmpty(),
            ) {
                Icon(
                    imageVector = Icons.AutoMirrored.Filled.Send,
                    contentDescription = "Send",
                    tint = Color.White.copy(alpha = if (isInputDisabled) 0.35f else 0.85f),
                )
            }
        }
    }
}
