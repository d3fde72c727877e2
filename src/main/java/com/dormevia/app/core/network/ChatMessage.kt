/*
 * Holds one chat message; role, content and timestamp may be absent.
 */
package com.dormevia.app.core.network

data class ChatMessage(
    val id: String,
    val role: String?,
    val content: String?,
    val timestampMs: Long? = null
)
