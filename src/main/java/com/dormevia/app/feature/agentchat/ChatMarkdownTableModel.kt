package com.dormevia.app.feature.agentchat

/** A markdown table from a chat reply: header cells and the body rows' cells. */
data class ChatMarkdownTableModel(
    val headers: List<String>,
    val rows: List<List<String>>,
)
