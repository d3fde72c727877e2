/*
 * Runs the chat panel for one agent session at a time: it keeps an `AgentChatUiState` flow,
 * streams assistant replies, posts per-agent setup messages, and opens or closes the funding and
 * staking panels. `load` picks the session, starts a `loadJob` that runs the agent's setup once,
 * and for Daily Outlook sends one bootstrap turn. `send` starts a `streamJob` that appends the
 * user message and streams the reply into `streamingText`. All async steps carry a key built by
 * `sessionKey` and stop touching state once `currentSession` no longer matches that key.
 * `onSheetDismissed` and `switchAgent` cancel both jobs and reset the state, flags and thread so
 * the next `load` starts over.
 */
package com.dormevia.app.feature.agentchat

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dormevia.app.core.agents.AgentChatRouting
import com.dormevia.app.core.agents.AgentIntroMessages
import com.dormevia.app.core.agents.ChatMessageFlags
import com.dormevia.app.core.agents.SavvyAgent
import com.dormevia.app.core.analytics.AnalyticsTracker
import com.dormevia.app.core.fundstransfer.FundsTransferConfig
import com.dormevia.app.core.network.AgentChatApi
import com.dormevia.app.core.network.ChatMessage
import com.dormevia.app.core.network.InvestmentApi
import com.dormevia.app.core.network.PaywallException
import com.dormevia.app.core.network.TradingAgentFundingApi
import com.dormevia.app.core.state.AgentChatSession
import com.dormevia.app.core.state.AppState
import com.dormevia.app.core.wallet.TradingAgentOnChainService
import java.util.UUID
import javax.inject.Inject
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Injected ViewModel that combines chat streaming, investment summaries, trading portfolio and
 * on-chain balance lookups, analytics events and an app-wide refresh request behind one UI state
 * flow.
 */
class AgentChatViewModel @Inject constructor(
    internal val chatApi: AgentChatApi,
    private val investmentApi: InvestmentApi,
    private val fundingApi: TradingAgentFundingApi,
    private val onChain: TradingAgentOnChainService,
    private val analytics: AnalyticsTracker,
    private val appState: AppState,
) : ViewModel() {

    /**
     * Single source of UI state; every change goes through `update` or a full replacement, and the
     * read-only `uiState` below exposes the same flow to the screen.
     */
    internal val _uiState = MutableStateFlow(AgentChatUiState())
    val uiState: StateFlow<AgentChatUiState> = _uiState.asStateFlow()

    /**
     * Conversation id sent with every stream call; it is regenerated when the session changes and
     * on `switchAgent`, so the new agent starts a fresh thread.
     */
    internal var threadId: String = UUID.randomUUID().toString()
    /**
     * At most one user or bootstrap stream is tracked here; `send` cancels the previous one before
     * starting another.
     */
    private var streamJob: Job? = null
    /**
     * At most one load is tracked here; each `load` cancels the previous one before launching.
     */
    private var loadJob: Job? = null
    /**
     * Set only by `markAgentInitialized` after the setup run completes for the current session;
     * `load` uses it to choose between a full setup and a positions refresh.
     */
    internal var didInitializeAgent: Boolean = false
    /**
     * Guards the Daily Outlook bootstrap so it is sent once per thread; it is cleared together
     * with `threadId` resets.
     */
    internal var didSubmitThread: Boolean = false
    /**
     * Session the state belongs to; null after dismissal, which makes every pending
     * `isSessionActive` check fail.
     */
    internal var currentSession: AgentChatSession? = null

    /**
     * Compares the raw `agentId` to "DailyOutlookAgent" ignoring case, without resolving it
     * through `SavvyAgent`.
     */
    internal val isDailyOutlook: (AgentChatSession) -> Boolean = { session ->
        session.agentId.equals("DailyOutlookAgent", ignoreCase = true)
    }

    /** Resets the transcript and pending async work when the bottom sheet is dismissed. */
    fun onSheetDismissed() {
        // Cancelling both jobs first stops pending setup steps and streams; clearing
        // `currentSession` then makes any code that is already past a suspension point drop its
        // results.
        loadJob?.cancel()
        streamJob?.cancel()
        loadJob = null
        streamJob = null
        currentSession = null
        // Allow the next open to initialize the agent again.
        didInitializeAgent = false
        didSubmitThread = false
        // A fresh default state clears messages, input, streaming text, errors, the paywall and
        // both panels.
        _uiState.value = AgentChatUiState()
    }

    /**
     * Binds the chat to `session` and, with a usable token, starts either the agent setup or, for
     * a session that is already set up, a refresh of the USDT positions message.
     */
    fun load(session: AgentChatSession, token: String?, walletAddress: String?) {
        val sessionKey = sessionKey(session)
        // The session counts as changed when no session is held, because null never equals a key,
        // or when any of the four key parts differs.
        val sessionChanged = currentSession?.let(::sessionKey) != sessionKey
        // A new session gets a new thread and an empty transcript before anything async runs, so
        // replies from the previous session cannot land in the new one.
        if (sessionChanged) {
            streamJob?.cancel()
            didInitializeAgent = false
            didSubmitThread = false
            threadId = UUID.randomUUID().toString()
            _uiState.value = AgentChatUiState()
        }
        // The session is stored even when the token check below returns early, so a later `load`
        // with a token for the same session sees no change.
        currentSession = session

        // Without a token nothing is fetched or streamed; a changed session has already been reset
        // above.
        if (token.isNullOrBlank()) {
            return
        }

        // Only the newest load runs; a quick second call cancels the first one's setup or refresh.
        loadJob?.cancel()
        loadJob = viewModelScope.launch {
            // A load for the same, already initialized session only refreshes the positions
            // message and returns. Agent initialization and the Daily Outlook bootstrap run on a
            // load that changed the session or follows switchAgent.
            if (!sessionChanged && didInitializeAgent) {
                // Same session: refresh the USDT staking positions message.
                val isUsdtStaking = SavvyAgent.resolveMastraId(session.agentId)
                    .equals("USDTYieldMaximizerAgent", ignoreCase = true)
                // The refresh needs a wallet address; without one, or for any other agent, this
                // branch only returns.
                if (isUsdtStaking && !walletAddress.isNullOrBlank()) {
                    // `runCatching` absorbs fetch failures, so a failed refresh leaves the
                    // existing message untouched and shows no error.
                    runCatching {
                        val summary = investmentApi.fetchAllChainInvestmentSummary(walletAddress)
                        // Returning here exits the whole launched block, because `runCatching` is
                        // inline; a summary for a session that has been left is dropped.
                        if (!isSessionActive(sessionKey)) return@launch
                        _uiState.update {
                            it.copy(
                                messages = it.messages.map { message ->
                                    if (message.role == "assistant" &&
                                        (
                                            message.content.orEmpty().contains("Your current USDT staking positions") ||
                                                message.content.orEmpty().contains(
                                                    "You currently have no active USDT staking positions",
                                                )
                                            )
                                    ) {
                                        // The matched positions message gets the new text and
                                        // investment list, but keeps its id and place in the
                                        // transcript.
                                        message.copy(
                                            content = summary.positionContent(),
                                            investments = summary.allInvestments,
                                        )
                                    } else {
                                        message
                                    }
                                },
                            )
                        }
                    }
                }
                return@launch
            }

            // The `sessionChanged` flag is passed on so the same call handles both a new session
            // and one that was reset by `switchAgent`.
            loadSession(sessionKey, walletAddress, session, token, sessionChanged)
            if (!didInitializeAgent) {
                initializeAgentIfNeeded(session, token, walletAddress.orEmpty())
                // If the session changed while the setup was suspended, the Daily Outlook
                // bootstrap below is skipped.
                if (!isSessionActive(sessionKey)) return@launch
            }

            // The Daily Outlook bootstrap also requires a wallet address; without one it waits for
            // a later `load` that has an address.
            if (isDailyOutlook(session) && !didSubmitThread && !walletAddress.isNullOrBlank()) {
                // The flag is set before the suspending call, so a second `load` during the stream
                // does not send another bootstrap.
                didSubmitThread = true
                sendDailyOutlookBootstrap(session, token, walletAddress)
            }
        }
    }

    /**
     * Rebuilds the positions message and the claim bubble from a fresh summary for `address`; a
     * blank address does nothing.
     */
    fun updateInvestmentRecordsMessage(address: String) {
        if (address.isBlank()) return
        viewModelScope.launch {
            try {
                // This launch is not stored in `loadJob` or `streamJob`, so dismissing the sheet
                // or switching agents does not cancel it.
                val summary = investmentApi.fetchAllChainInvestmentSummary(address)
                val updatedContent = summary.positionContent()

                // The edit works on a copy of the messages read before the fetch returned, and the
                // finished list replaces the transcript in one update.
                val updatedMessages = _uiState.value.messages.toMutableList()
                // The positions message is found by its text.
                val deferredRecordsIndex = updatedMessages.indexOfFirst {
                    it.role == "assistant" &&
                        (
                            it.content.orEmpty().contains("Your current USDT staking positions") ||
                                it.content.orEmpty().contains("You currently have no active USDT staking positions")
                            )
                }
                // When no positions message is present, only the claim bubble changes below.
                if (deferredRecordsIndex >= 0) {
                    val old = updatedMessages[deferredRecordsIndex]
                    updatedMessages[deferredRecordsIndex] = old.copy(
                        content = updatedContent,
                        investments = summary.allInvestments,
                    )
                }

                // Claimable positions get a claim bubble right after the positions message.
                if (summary.hasClaimable) {
                    // The claim bubble carries the claimable records and the total principal, with
                    // empty text.
                    val claimFlags = ChatMessageFlags.Flags(showClaim = true)
                    val claimableInvestments = summary.claimableInvestments
                    // Formats with two decimals in the default locale, so a principal of 12.5
                    // becomes "12.50".
                    val claimTotal = "%.2f".format(summary.totalPrincipal)
                    val claimMessage = AgentChatMessage(
                        id = UUID.randomUUID().toString(),
                        role = "assistant",
                        content = "",
                        flags = claimFlags,
                        investments = claimableInvestments,
                        totalPrincipal = claimTotal,
                    )
                    // At most one claim bubble is kept: the first one found is replaced rather
                    // than adding a second.
                    val existingClaimIndex = updatedMessages.indexOfFirst { it.flags?.showClaim == true }
                    if (existingClaimIndex >= 0) {
                        // Replacing keeps the bubble's position but gives it a new id.
                        updatedMessages[existingClaimIndex] = claimMessage
                    } else if (deferredRecordsIndex >= 0) {
                        // With no claim bubble yet, the new one goes directly after the positions
                        // message; for example, with the positions message at index 2, it is
                        // inserted at index 3.
                        updatedMessages.add(deferredRecordsIndex + 1, claimMessage)
                    } else {
                        updatedMessages.add(claimMessage)
                    }
                } else {
                    // Remove the claim bubble when nothing is claimable.
                    updatedMessages.removeAll { it.flags?.showClaim == true }
                }

                // `investmentRefreshSeq` increases on every successful refresh, so the state
                // changes even when the rebuilt messages are equal to the old ones.
                _uiState.update { state ->
                    state.copy(
                        messages = updatedMessages,
                        investmentRefreshSeq = state.investmentRefreshSeq + 1,
                    )
                }
            } catch (e: Exception) {
                // Cancellation is rethrown so a cancelled coroutine ends instead of showing its
                // cancellation as an error message.
                if (e is CancellationException) {
                    throw e
                }
                _uiState.update { state ->
                    state.copy(errorMessage = e.message)
                }
            }
        }
    }

    /**
     * Holds the draft text; `send` reads it from the state rather than taking it as a parameter.
     */
    fun updateInput(value: String) {
        _uiState.update { it.copy(input = value) }
    }

    fun dismissPaywall() {
        _uiState.update { it.copy(paywallRequired = false) }
    }

    /**
     * Unlike `dismissPaywall`, a completed subscription also clears the agent id the paywall was
     * raised for.
     */
    fun onSubscriptionSuccess() {
        _uiState.update { it.copy(paywallRequired = false, paywallAgentId = null) }
    }

    /**
     * After adding the success message, asks the shared app state to refresh agent allocations
     * elsewhere in the app.
     */
    fun onFundingSuccess(message: String) {
        appendFundingSuccessMessage(message)
        appState.requestAgentAllocationRefresh()
    }

    /** Echoes a funding success message as an assistant message. */
    fun appendFundingSuccessMessage(message: String) {
        appendMessage(
            AgentChatMessage(
                id = UUID.randomUUID().toString(),
                role = "assistant",
                content = message,
            ),
        )
    }

    fun clearError() {
        _uiState.update { it.copy(errorMessage = null) }
    }

    /**
     * Sends a preset question by placing it in the input and running the normal `send` path, so it
     * gets the same checks, analytics and flag derivation as typed text.
     */
    fun sendQuestion(
        session: AgentChatSession,
        question: String,
        token: String?,
        walletAddress: String?,
    ) {
        if (AgentChatRouting.isChatInputDisabled(session.agentId)) return
        // `send` trims and reads this value; if it then returns early, for example without a
        // token, the question stays in the input box.
        updateInput(question)
        send(session, token, walletAddress)
    }

    /** Panel clicks append an assistant message carrying the panel flag, then open the funding panel. */
    fun pushFundingPanel(action: TradingPanelAction) {
        // Without a bound session the action is ignored, and no panel opens.
        val session = currentSession ?: return
        // The panel kind is chosen from the resolved agent id, so agent ids that resolve to the
        // same id get the same panels.
        val mastraId = SavvyAgent.resolveMastraId(session.agentId)
        var f = ChatMessageFlags.Flags()
        when (action) {
            TradingPanelAction.DEPOSIT, TradingPanelAction.ADJUST_STRATEGY -> {
                // Legacy panels are checked before relay panels; an agent that uses neither gets
                // no flags.
                if (FundsTransferConfig.usesLegacyTradingPanels(mastraId)) f = f.copy(showTradingDeposit = true)
                else if (FundsTransferConfig.usesRelayTradingPanels(mastraId)) f = f.copy(showCustomTradingDeposit = true)
            }
            TradingPanelAction.WITHDRAW -> {
                if (FundsTransferConfig.usesLegacyTradingPanels(mastraId)) f = f.copy(showTradingWithdraw = true)
                else if (FundsTransferConfig.usesRelayTradingPanels(mastraId)) f = f.copy(showCustomTradingWithdraw = true)
            }
        }
        // An empty flags object adds no message, but the panel state below is still updated.
        if (f.hasAny) {
            appendMessage(
                AgentChatMessage(
                    id = UUID.randomUUID().toString(),
                    role = "assistant",
                    content = "",
                    flags = f,
                ),
            )
        }
        val showLegacy = action == TradingPanelAction.DEPOSIT || action == TradingPanelAction.WITHDRAW ||
            action == TradingPanelAction.ADJUST_STRATEGY
        // Opening the funding panel always closes the staking panel; ADJUST_STRATEGY opens the
        // panel in deposit mode, so the stored mode is DEPOSIT or WITHDRAW.
        _uiState.update {
            it.copy(
                showFundingPanel = showLegacy,
                showStakingPanel = false,
                fundingMode = if (action == TradingPanelAction.ADJUST_STRATEGY)
                    TradingPanelAction.DEPOSIT else action,
            )
        }
    }

    /**
     * Sends the current input as a user turn and streams the assistant reply into the transcript.
     */
    fun send(session: AgentChatSession, token: String?, walletAddress: String?) {
        if (AgentChatRouting.isChatInputDisabled(session.agentId)) return
        // Surrounding whitespace is trimmed; input that is only whitespace, a blank token or an
        // agent with chat input disabled sends nothing and leaves the input as it is.
        val text = _uiState.value.input.trim()
        if (text.isBlank()) return
        if (token.isNullOrBlank()) return

        // Flags derived from the user's text; kept only when any is set.
        val flags = ChatMessageFlags.flags(text, session.agentId).takeIf { it.hasAny }
        // A new send replaces any reply that is still streaming; the cancelled stream adds no
        // message and shows no error.
        streamJob?.cancel()
        streamJob = viewModelScope.launch {
            // The wallet address is wrapped in dots, so "0xabc" is tracked as ".0xabc."; a null
            // address is tracked as an empty string.
            analytics.track("aiagent", mapOf(
                "agentId" to session.agentId,
                "walletAddress" to (walletAddress?.let { ".$it." } ?: ""),
            ))
            analytics.track(
                "agent_chat_message_send",
                mapOf(
                    "agentId" to session.agentId,
                    "source" to if (session.usesCustomChatStream) "custom_chat" else "default",
                ),
            )
            val userMessage = AgentChatMessage(
                id = UUID.randomUUID().toString(),
                role = "user",
                content = text,
                flags = flags,
            )
            // One update adds the user bubble, clears the input, starts streaming and clears any
            // error and paywall, so the screen never shows a half-updated state.
            _uiState.update {
                it.copy(
                    messages = it.messages + userMessage,
                    input = "",
                    isStreaming = true,
                    streamingText = "",
                    errorMessage = null,
                    paywallRequired = false,
                )
            }
            // Runs inside `streamJob`, so cancelling that job stops the stream.
            streamAssistant(session, token, walletAddress, text)
        }
    }

    /** Daily Outlook: streams an empty bootstrap turn without adding a user bubble. */
    internal suspend fun sendDailyOutlookBootstrap(
        session: AgentChatSession,
        accessToken: String?,
        walletAddress: String?,
    ) {
        // Unlike `send`, no user message is added and the input, error and paywall fields are not
        // changed.
        _uiState.update {
            it.copy(
                isStreaming = true,
                streamingText = "",
            )
        }
        // Sends empty user text with a 10-step limit; `streamAssistant` then derives no follow-up
        // flags, because the text is blank.
        streamAssistant(session, accessToken, walletAddress, "", maxStepsOverride = 10)
    }

    private suspend fun streamAssistant(
        session: AgentChatSession,
        accessToken: String?,
        walletAddress: String?,
        userMessage: String,
        maxStepsOverride: Int? = null,
    ) {
        // The key is taken once at the start; each later check compares it with whatever session
        // is current at that moment.
        val expectedKey = sessionKey(session)
        try {
            val buffer = StringBuilder()
            // Steps come from the override first, then 10 for Daily Outlook, and otherwise no
            // limit is passed; for example, `send` on a Daily Outlook session also gets 10.
            chatApi.streamMessage(
                agentId = session.agentId,
                userText = userMessage,
                threadId = threadId,
                token = accessToken.orEmpty(),
                walletAddress = walletAddress,
                usesCustomStream = session.usesCustomChatStream,
                maxSteps = maxStepsOverride ?: if (isDailyOutlook(session)) 10 else null,
            ).collect { chunk ->
                if (!isSessionActive(expectedKey)) return@collect
                // The buffer holds the whole reply so far, and `streamingText` is replaced with it
                // after each chunk rather than appended to.
                buffer.append(chunk)
                _uiState.update { it.copy(streamingText = buffer.toString()) }
            }

            // Chunks that arrive after a session change are skipped, not collected; this check
            // then drops the finished reply as well.
            if (!isSessionActive(expectedKey)) return

            // An empty or blank stream still produces an assistant message with a fixed
            // placeholder text.
            val finalText = buffer.toString().ifBlank { "No outlook available yet." }
            // The follow-up message gets the same flags that `send` derived for the user's text,
            // so both bubbles can show the same actions.
            val followUpFlags = if (userMessage.isNotBlank()) {
                ChatMessageFlags.flags(userMessage, session.agentId).takeIf { it.hasAny }
            } else {
                null
            }
            // Streaming ends and the final message is added in one update, so `streamingText` and
            // the new message are never shown together.
            _uiState.update {
                it.copy(
                    isStreaming = false,
                    streamingText = "",
                    messages = it.messages + AgentChatMessage(
                        id = UUID.randomUUID().toString(),
                        role = "assistant",
                        content = finalText,
                        flags = followUpFlags,
                    ),
                )
            }
        } catch (e: PaywallException) {
            // A paywall stops streaming and records the agent id and name for the paywall screen;
            // nothing is added to the transcript.
            if (!isSessionActive(expectedKey)) return
            _uiState.update {
                it.copy(
                    isStreaming = false,
                    streamingText = "",
                    paywallRequired = true,
                    paywallAgentId = session.agentId,
                    paywallAgentName = session.agentName,
                )
            }
        } catch (e: Exception) {
            // Rethrowing keeps cancellation from being shown as an error message.
            if (e is CancellationException) {
                throw e
            }
            if (!isSessionActive(expectedKey)) return
            _uiState.update {
                it.copy(
                    isStreaming = false,
                    streamingText = "",
                    errorMessage = e.message,
                )
            }
        }
    }

    /** Toggles the funding panel; opening it selects deposit and closes the staking panel. */
    fun toggleFundingPanel() {
        _uiState.update {
            val next = !it.showFundingPanel
            it.copy(
                showFundingPanel = next,
                showStakingPanel = false,
                fundingMode = if (next) TradingPanelAction.DEPOSIT else null,
            )
        }
    }

    /** Toggles the USDT staking panel and closes the funding panel. */
    fun toggleStakingPanel() {
        _uiState.update {
            val next = !it.showStakingPanel
            it.copy(
                showStakingPanel = next,
                showFundingPanel = false,
                fundingMode = null,
            )
        }
    }

    /**
     * A session is active when the current session's key is equal to the expected one; after a
     * dismissal, `currentSession` is null and every check fails.
     */
    private fun isSessionActive(expectedKey: String): Boolean =
        currentSession?.let(::sessionKey) == expectedKey

    /**
     * Appends unless the key is given and no longer active; passing no key skips the session
     * check.
     */
    private fun appendMessage(message: AgentChatMessage, expectedKey: String? = null) {
        if (expectedKey != null && !isSessionActive(expectedKey)) return
        _uiState.update {
            // A message whose id is already present is ignored, so adding the same message twice
            // leaves one copy.
            if (it.messages.any { existing -> existing.id == message.id }) {
                it
            } else {
                it.copy(messages = it.messages + message)
            }
        }
    }

    /** Sends feedback for an assistant message, then toggles that message's feedback state. */
    fun submitMessageFeedback(
        messageId: String,
        isUp: Boolean,
        detail: String = "",
        token: String?,
    ) {
        // Without a token or a matching message id, no request is sent and the feedback state does
        // not change.
        if (token.isNullOrBlank()) return
        val state = _uiState.value
        // The message and its question are read before the launch, so later transcript changes do
        // not affect what is sent.
        val index = state.messages.indexOfFirst { it.id == messageId }
        if (index < 0) return
        val message = state.messages[index]
        // The last user message before this one is the question.
        val question = state.messages.take(index).lastOrNull { it.role == "user" }?.content.orEmpty()
        val answer = message.content.orEmpty()
        viewModelScope.launch {
            // `runCatching` hides request failures, so the feedback state below changes whether or
            // not the request succeeded.
            runCatching {
                fundingApi.submitAiChatFeedback(
                    question = question,
                    answer = answer,
                    isSatisfied = isUp,
                    feedbackDetail = detail,
                    token = token,
                )
            }
            // Same status retracts; the other status replaces it.
            _uiState.update { s ->
                s.copy(
                    messages = s.messages.map { m ->
                        if (m.id != messageId) return@map m
                        // The new state is the tapped direction, or null when it matches the
                        // current one; for example, "up" then up gives null, and "down" then up
                        // gives "up".
                        val target = if (isUp) "up" else "down"
                        m.copy(
                            feedback = when {
                                m.feedback == target -> null
                                !isUp -> "down"
                                else -> "up"
                            },
                        )
                    },
                )
            }
        }
    }

    /** Posts the agent intro, waits a second, then hands a welcome message to the init block. */
    private suspend fun showIntroThenInit(
        session: AgentChatSession,
        expectedKey: String,
        block: suspend (AgentChatMessage) -> Unit,
    ) {
        // Agents without an intro skip straight to the setup block, with no delay.
        val intro = AgentIntroMessages.introMessage(session.agentId)
        if (!intro.isNullOrBlank()) {
            appendMessage(assistantMessage(intro, expectedKey, isWelcomeMessage = true), expectedKey)
            delay(AgentChatPcLogic.INTRO_DELAY_MS)
            if (!isSessionActive(expectedKey)) return
        }
        // The block receives a welcome message with the intro text, or empty text when there is no
        // intro; it is not appended here.
        val welcome = assistantMessage(intro.orEmpty(), expectedKey, isWelcomeMessage = true)
        block(welcome)
    }

    /**
     * Shows the agent intro, then runs the setup for trading, USDT staking and yield agents;
     * other agents get no automatic messages.
     */
    internal suspend fun initializeAgentIfNeeded(
        session: AgentChatSession,
        accessToken: String?,
        walletAddress: String,
    ) {
        // Every branch passes this key down, so all setup messages are checked against the session
        // that started the setup.
        val expectedKey = sessionKey(session)
        // The flag is set only once a run finishes for the current session, so a run that is
        // cancelled partway lets the next load initialize the agent again.
        val mastraId = SavvyAgent.resolveMastraId(session.agentId)
        // Branch order decides the setup: legacy trading panels first, then relay panels, then
        // USDT staking, then the two yield agents.
        if (FundsTransferConfig.usesLegacyTradingPanels(mastraId)) {
            showIntroThenInit(session, expectedKey) {
                initializeLegacyTradingAgent(session, accessToken, walletAddress, expectedKey)
            }
            markAgentInitialized(expectedKey)
            return
        }
        // An agent that also matches the legacy check never reaches this branch.
        if (FundsTransferConfig.usesRelayTradingPanels(mastraId)) {
            showIntroThenInit(session, expectedKey) {
                initializeCustomTradingAgent(session, accessToken, walletAddress, expectedKey)
            }
            markAgentInitialized(expectedKey)
            return
        }
        if (mastraId.equals("USDTYieldMaximizerAgent", ignoreCase = true)) {
            showIntroThenInit(session, expectedKey) { initializeUSDTStakingAgent(walletAddress, expectedKey) }
            markAgentInitialized(expectedKey)
            return
        }
        if (mastraId.equals("DeFiYieldMaximizerAgent", ignoreCase = true) ||
            mastraId.equals("LiquidStakingOptimizerAgent", ignoreCase = true)
        ) {
            showIntroThenInit(session, expectedKey) {
                initializeYieldAgent(session, mastraId, walletAddress, accessToken, expectedKey)
            }
            markAgentInitialized(expectedKey)
            return
        }
        // Agents with no setup are marked as initialized at once, so later loads of the same
        // session only run the positions refresh branch.
        markAgentInitialized(expectedKey)
    }

    /**
     * Checking `isActive` keeps a cancelled setup from being marked done, and checking the session
     * keeps a setup from marking a newer session.
     */
    private suspend fun markAgentInitialized(expectedKey: String) {
        if (currentCoroutineContext().isActive && isSessionActive(expectedKey)) {
            didInitializeAgent = true
        }
    }

    /**
     * Removes intro messages once portfolio content replaces them; other messages stay.
     */
    private fun clearWelcomeMessages() {
        _uiState.update { it.copy(messages = it.messages.filter { m -> !m.isWelcomeMessage }) }
    }

    /**
     * Legacy trading agents: portfolio summary with the stake-liquidity button, or the wallet
     * balance with the deposit button (plus a stake button for returning users).
     */
    private suspend fun initializeLegacyTradingAgent(
        session: AgentChatSession,
        accessToken: String?,
        walletAddress: String,
        expectedKey: String,
    ) {
        try {
            // Balance and portfolio are fetched in order; a failure of either goes to the catch
            // block, which shows the balance error text.
            val balance = onChain.fetchBSCUSDTBalance(walletAddress)
            val portfolioResponse = fundingApi.fetchTradingPortfolio(session.agentId, accessToken.orEmpty())
            // Address info is optional; a failed lookup only hides the extra stake button.
            val fetchedAddrInfo = runCatching {
                fundingApi.fetchInvestmentAddressInfo(session.agentId, accessToken.orEmpty())
            }.getOrNull()

            if (!isSessionActive(expectedKey)) return
            val portfolioHasBalance = AgentChatPcLogic.tradePortfolioHasBalance(portfolioResponse)
            // A failed or missing address lookup counts as not returning, so the returning-user
            // stake button is not shown.
            val isReturningUser = fetchedAddrInfo?.isNew == false

            // A portfolio with a balance shows its summary and actions only, and skips the balance
            // line and deposit button.
            if (portfolioResponse != null && portfolioHasBalance) {
                // The intro is removed before the summary is added, so the summary shows in its
                // place.
                clearWelcomeMessages()
                val portfolioMessage = AgentChatPcLogic.buildLegacyPortfolioIntro(session.agentName, portfolioResponse)
                appendMessage(
                    assistantMessage(
                        content = portfolioMessage,
                        expectedKey = expectedKey,
                        useTypingAnimation = true,
                        tradingPortfolioMarkdownFollowUp = true,
                    ),
                    expectedKey,
                )
                // Stage delays space out the messages; after each wait the session is checked
                // again before adding more.
                delay(AgentChatPcLogic.TRADING_INIT_STAGE_MS)
                if (!isSessionActive(expectedKey)) return
                appendMessage(
                    assistantMessage(
                        content = "",
                        expectedKey = expectedKey,
                        flags = ChatMessageFlags.Flags(showTradingPortfolioActions = true),
                    ),
                    expectedKey,
                )
                // Returning here keeps the no-portfolio messages below from also showing.
                return
            }

            // No portfolio: balance line, then the deposit button.
            val balanceMessage = AgentChatPcLogic.buildNoPortfolioBalanceLine(walletAddress, balance)
            // Feedback thumbs are hidden on the balance line.
            appendMessage(
                assistantMessage(
                    balanceMessage,
                    expectedKey,
                    useTypingAnimation = true,
                    suppressAssistantFeedback = true,
                ),
                expectedKey,
            )

            delay(AgentChatPcLogic.TRADING_INIT_STAGE_MS)
            if (!isSessionActive(expectedKey)) return
            appendMessage(
                assistantMessage(
                    content = "",
                    expectedKey = expectedKey,
                    flags = ChatMessageFlags.Flags(showTradingDeposit = true),
                ),
                expectedKey,
            )

            // New users stop after the deposit button; returning users get one more delayed
            // message with the returning-user welcome.
            if (!isReturningUser) return
            delay(AgentChatPcLogic.TRADING_INIT_STAGE_MS)
            if (!isSessionActive(expectedKey)) return
            appendMessage(
                assistantMessage(
                    content = "",
                    expectedKey = expectedKey,
                    flags = ChatMessageFlags.Flags(showTradingReturningWelcome = true),
                ),
                expectedKey,
            )
        } catch (e: Exception) {
            // Rethrowing lets a cancelled load end quietly, with no failure message.
            if (e is CancellationException) {
                throw e
            }
            // After a session change, a failure adds nothing to the new session's transcript.
            if (!isSessionActive(expectedKey)) return
            appendMessage(
                assistantMessage(
                    "Failed to load your BSC USDT balance. Please try again later.",
                    expectedKey,
                ),
                expectedKey,
            )
        }
    }

    /**
     * Relay trading agents: portfolio summary, or the wallet balance with the deposit button.
     */
    private suspend fun initializeCustomTradingAgent(
        session: AgentChatSession,
        accessToken: String?,
        walletAddress: String,
        expectedKey: String,
    ) {
        try {
            // The wallet balance is fetched even for a blank address, before the blank check
            // below.
            val balance = onChain.fetchBSCUSDTBalance(walletAddress)
            val portfolioResponse = fundingApi.fetchTradingPortfolio(
                agentId = session.agentId,
                token = accessToken.orEmpty(),
                address = walletAddress,
            )

            if (!isSessionActive(expectedKey)) return

            // When there is a portfolio with a balance, only its summary is shown, with the
            // feedback thumbs on and no action bubble after it.
            if (portfolioResponse != null && AgentChatPcLogic.tradePortfolioHasBalance(portfolioResponse)) {
                clearWelcomeMessages()
                val portfolioMessage = AgentChatPcLogic.buildCustomPortfolioIntro(session.agentName, portfolioResponse)
                appendMessage(
                    assistantMessage(
                        content = portfolioMessage,
                        expectedKey = expectedKey,
                        useTypingAnimation = true,
                        showAssistantFeedback = true,
                        tradingPortfolioMarkdownFollowUp = true,
                    ),
                    expectedKey,
                )
                return
            }

            // No portfolio: balance line (or a generic prompt without an address), then the deposit button.
            val balanceLine = if (!walletAddress.isBlank()) {
                AgentChatPcLogic.buildNoPortfolioBalanceLine(walletAddress, balance)
            } else {
                "**Let's get started! How much would you like to deposit?**"
            }
            // With a blank address, the fixed prompt replaces the balance line; both hide the
            // feedback thumbs.
            appendMessage(
                assistantMessage(
                    balanceLine,
                    expectedKey,
                    useTypingAnimation = true,
                    suppressAssistantFeedback = true,
                ),
                expectedKey,
            )

            // One stage delay separates the balance line from the relay deposit button.
            delay(AgentChatPcLogic.TRADING_INIT_STAGE_MS)
            if (!isSessionActive(expectedKey)) return
            appendMessage(
                assistantMessage(
                    content = "",
                    expectedKey = expectedKey,
                    flags = ChatMessageFlags.Flags(showCustomTradingDeposit = true),
                ),
                expectedKey,
            )
        } catch (e: Exception) {
            if (e is CancellationException) {
                throw e
            }
            if (!isSessionActive(expectedKey)) return
            appendMessage(
                assistantMessage(
                    "Failed to load your BSC USDT balance. Please try again later.",
                    expectedKey,
                ),
                expectedKey,
            )
        }
    }

    /** USDT staking: position summary, claimable positions, then the stake prompt and button. */
    private suspend fun initializeUSDTStakingAgent(
        walletAddress: String,
        expectedKey: String,
    ) {
        // Without a wallet address, no positions are fetched; after a short delay only the stake
        // button appears.
        if (walletAddress.isBlank()) {
            // The same 520 ms pause is used on the path with a wallet below.
            delay(520)
            if (!isSessionActive(expectedKey)) return
            appendMessage(
                assistantMessage(
                    content = "",
                    expectedKey = expectedKey,
                    flags = ChatMessageFlags.Flags(showStaking = true),
                ),
                expectedKey,
            )
            return
        }
        try {
            // A fetch failure goes to the catch block, which shows the positions error message
            // instead of any of the messages below.
            val summary = investmentApi.fetchAllChainInvestmentSummary(walletAddress)

            if (!isSessionActive(expectedKey)) return
            // The session is checked before this delay but not after it; `appendMessage` with the
            // key still drops the messages if the session changed during the wait.
            delay(520)
            appendMessage(
                assistantMessage(
                    content = summary.positionContent(),
                    expectedKey = expectedKey,
                    investments = summary.allInvestments,
                ),
                expectedKey,
            )
            // Messages are added in a fixed order: positions, the claim bubble when something is
            // claimable, the stake prompt, then the stake button.
            if (summary.hasClaimable) {
                val claimFlags = ChatMessageFlags.Flags(showClaim = true)
                val claimable = summary.claimableInvestments
                // Same formatting as `updateInvestmentRecordsMessage`, so a refresh shows the
                // total in the same form.
                val claimTotal = "%.2f".format(summary.totalPrincipal)
                appendMessage(
                    assistantMessage(
                        content = "",
                        expectedKey = expectedKey,
                        flags = claimFlags,
                        investments = claimable,
                        totalPrincipal = claimTotal,
                    ),
                    expectedKey,
                )
            }
            // The prompt and the stake button are added right after each other, with no delay.
            appendMessage(
                assistantMessage(
                    "I'm ready to execute your staking. Please confirm to stake.",
                    expectedKey,
                    useTypingAnimation = true,
                ),
                expectedKey,
            )
            appendMessage(
                assistantMessage(
                    content = "",
                    expectedKey = expectedKey,
                    flags = ChatMessageFlags.Flags(showStaking = true),
                ),
                expectedKey,
            )
        } catch (e: Exception) {
            if (e is CancellationException) {
                throw e
            }
            if (!isSessionActive(expectedKey)) return
            appendMessage(
                assistantMessage(
                    "Failed to fetch your investment positions. Please try again later.",
                    expectedKey,
                ),
                expectedKey,
            )
        }
    }

    /** Yield agents: streams a wallet-aware intro, then the matching action panel. */
    private suspend fun initializeYieldAgent(
        session: AgentChatSession,
        mastraId: String,
        walletAddress: String,
        accessToken: String?,
        expectedKey: String,
    ) {
        try {
            // Unlike `streamAssistant`, chunks are only collected into this buffer and not shown
            // while streaming; the text appears as one message at the end.
            val buffer = StringBuilder()
            // The wallet address is sent as the user text on the current thread, limited to 10
            // steps, with no user bubble added.
            chatApi.streamMessage(
                agentId = session.agentId,
                userText = "wallet: $walletAddress",
                threadId = threadId,
                token = accessToken.orEmpty(),
                walletAddress = walletAddress,
                usesCustomStream = session.usesCustomChatStream,
                maxSteps = 10,
            ).collect { chunk ->
                if (!isSessionActive(expectedKey)) return@collect
                buffer.append(chunk)
            }
            // A session change during the stream drops the reply and the panel.
            if (!isSessionActive(expectedKey)) return
            // A blank reply falls back to a fixed connection message, so the setup always shows
            // some text.
            val text = buffer.toString().ifBlank {
                "Your wallet is connected. Ask me about deposit, withdraw, or claim."
            }
            appendMessage(
                AgentChatMessage(
                    id = UUID.randomUUID().toString(),
                    role = "assistant",
                    content = text,
                ),
                expectedKey,
            )
            // A 520 ms pause separates the reply from the action panel.
            delay(520)
            if (!isSessionActive(expectedKey)) return
            // The callers only pass these two ids, so each one turns on exactly one panel flag:
            // deposit for DeFi, staking for liquid staking.
            val isDefi = mastraId.equals("DeFiYieldMaximizerAgent", ignoreCase = true)
            val isLiquid = mastraId.equals("LiquidStakingOptimizerAgent", ignoreCase = true)
            appendMessage(
                AgentChatMessage(
                    id = UUID.randomUUID().toString(),
                    role = "assistant",
                    content = "",
                    flags = ChatMessageFlags.Flags(
                        showDeposit = isDefi,
                        showStaking = isLiquid,
                    ),
                ),
                expectedKey,
            )
        } catch (e: Exception) {
            // Cancellation is rethrown; other failures set `errorMessage` and do not add a
            // fallback message.
            if (e is CancellationException) {
                throw e
            }
            if (!isSessionActive(expectedKey)) return
            _uiState.update { it.copy(errorMessage = e.message) }
        }
    }

    /**
     * Builds each setup message with a new random id, so two calls with the same content give two
     * messages and the id check in `appendMessage` never merges them.
     */
    private fun assistantMessage(
        content: String,
        expectedKey: String?,
        useTypingAnimation: Boolean = false,
        flags: ChatMessageFlags.Flags? = null,
        isWelcomeMessage: Boolean = false,
        /** Shows the feedback thumbs. */
        showAssistantFeedback: Boolean = false,
        /** Hides the feedback thumbs. */
        suppressAssistantFeedback: Boolean = false,
        /** Trading portfolio follow-up rendered as markdown. */
        tradingPortfolioMarkdownFollowUp: Boolean = false,
        investments: List<InvestmentApi.InvestmentRecordWithChain> = emptyList(),
        totalPrincipal: String? = null,
    ): AgentChatMessage = AgentChatMessage(
        id = UUID.randomUUID().toString(),
        role = "assistant",
        content = content,
        flags = flags,
        investments = investments,
        totalPrincipal = totalPrincipal,
        useTypingAnimation = useTypingAnimation,
        isWelcomeMessage = isWelcomeMessage,
        showAssistantFeedback = showAssistantFeedback,
        suppressAssistantFeedback = suppressAssistantFeedback,
        tradingPortfolioMarkdownFollowUp = tradingPortfolioMarkdownFollowUp,
    )

    /**
     * Converts a chat history entry for display; the index is added to the id so entries with
     * equal or blank ids stay distinct, for example id "abc" at index 3 gives "abc-3", and a blank
     * id with role "user" gives "history-3-user-3".
     */
    internal fun ChatMessage.toDisplay(index: Int): AgentChatMessage =
        AgentChatMessage(
            id = (id.takeIf { it.isNotBlank() } ?: "history-$index-${role.orEmpty()}") + "-$index",
            role = role,
            content = content,
            timestampMs = timestampMs ?: System.currentTimeMillis(),
        )

    /**
     * Joins the four fields with colons, for example "o1:AgentX:false:true"; a change in any of
     * them counts as a new session for `load` and every `isSessionActive` check.
     */
    internal fun sessionKey(session: AgentChatSession): String =
        "${session.openId}:${session.agentId}:${session.isSavvy}:${session.usesCustomChatStream}"

    /**
     * Swaps the agent on the current session without starting any load; the next `load` runs the
     * setup again, because the flags are cleared.
     */
    fun switchAgent(agentId: String, agentName: String, usesCustomChatStream: Boolean) {
        var newAgentId = agentId
        // Cancel in-flight intro / stream messages before swapping the session.
        loadJob?.cancel()
        streamJob?.cancel()
        loadJob = null
        streamJob = null
        // Savvy agents switch to the v2 agent id.
        if (SavvyAgent.isSavvy(agentId)) newAgentId = "SavvyAgentV2"
        // With no current session this stays null; a Savvy agent is stored as "SavvyAgentV2",
        // while `isSavvy` is taken from the id that was passed in.
        currentSession = currentSession?.copy(
            agentId = newAgentId,
            agentName = agentName,
            isSavvy = SavvyAgent.isSavvy(agentId),
            initialPrompt = null,
            usesCustomChatStream = usesCustomChatStream,
        )
        // A new thread and cleared flags make the next load start the new agent from an empty
        // transcript.
        threadId = UUID.randomUUID().toString()
        didInitializeAgent = false
        didSubmitThread = false
        _uiState.value = AgentChatUiState()
    }

    /**
     * Cancels both jobs when the ViewModel is cleared; `viewModelScope` ends its other coroutines
     * at the same time.
     */
    override fun onCleared() {
        loadJob?.cancel()
        streamJob?.cancel()
        super.onCleared()
    }
}
