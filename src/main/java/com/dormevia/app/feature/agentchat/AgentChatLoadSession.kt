/*
 * Loads a session's message history into the view model's UI state. It marks the state as loading
 * and, for wallet-backed chats without a custom stream, resolves a thread id. It then fetches and
 * maps the messages, and may start a daily-outlook bootstrap or agent initialization when the
 * history is empty. Session-key checks after fetching keep a stale load from writing state or
 * sending anything.
 */
package com.dormevia.app.feature.agentchat

import com.dormevia.app.core.state.AgentChatSession
import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.update

internal suspend fun AgentChatViewModel.loadSession(
    key: String,
    walletAddress: String?,
    session: AgentChatSession,
    token: String,
    newSession: Boolean,
) {
    // Current messages are kept unless newSession, so reloading the same session doesn't blank the
    // list while fetching.
    _uiState.update {
        it.copy(
            messages = if (newSession) emptyList() else it.messages,
            streamingText = "",
            isLoading = true,
            isStreaming = false,
            errorMessage = null,
            paywallRequired = false,
        )
    }
    try {
        if (!walletAddress.isNullOrBlank() && !session.usesCustomChatStream) {
            threadId = chatApi.resolveThreadId(session.agentId, walletAddress, token)
            didSubmitThread = true
        }
        val rows = chatApi.fetchMessages(session.agentId, token, session.usesCustomChatStream)
        // Drop the result if another session became current while loading.
        if (sessionKey(currentSession ?: return) != key) return
        // Blank-content rows are dropped only for the daily outlook session; other sessions keep
        // them.
        val msgs = rows.mapIndexed { index, msg -> msg.toDisplay(index) }.filterNot {
            it.content.isNullOrBlank() && isDailyOutlook(session)
        }
        _uiState.update { it.copy(messages = msgs.distinctBy(AgentChatMessage::id), isLoading = false) }
        if (sessionKey(currentSession ?: return) != key) return
        // Returning here means initializeAgentIfNeeded never runs for an empty daily outlook with
        // a wallet.
        if (isDailyOutlook(session) && msgs.isEmpty() && !walletAddress.isNullOrBlank()) {
            sendDailyOutlookBootstrap(session, token, walletAddress)
            return
        }
        if (msgs.isEmpty() && !walletAddress.isNullOrBlank() && !didInitializeAgent) {
            initializeAgentIfNeeded(session, token, walletAddress)
        }
    } catch (e: Exception) {
        // Rethrown so coroutine cancellation isn't shown to the user as an error message.
        if (e is CancellationException) throw e
        if (sessionKey(currentSession ?: return) == key) _uiState.update {
            it.copy(isLoading = false, errorMessage = e.message)
        }
    }
}
