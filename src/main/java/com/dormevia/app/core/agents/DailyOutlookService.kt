package com.dormevia.app.core.agents

import com.dormevia.app.core.network.ChatMessage

object DailyOutlookService {

    const val AGENT_ID = "DailyOutlookAgent"

    /**
     * True when the latest assistant reply in this Daily Outlook thread has non-blank content.
     * Only the most recent assistant message is checked.
     */
    fun isReadToday(messages: List<ChatMessage>): Boolean {
        // A null role never matches; an empty list or a thread with no assistant reply gives
        // false.
        val lastAssistant = messages.lastOrNull { (it.role ?: "").lowercase() == "assistant" } ?: return false
        // Null content counts as blank.
        return (lastAssistant.content ?: "").isNotBlank()
    }
}
