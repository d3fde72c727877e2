/*
 * Chat reply payload. Moshi rejects JSON that lacks reply, while other absent keys take their
 * defaults.
 */
package com.dormevia.app.core.network

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class TemplateChatData(
    val reply: String,
    val conversationId: String? = null,
    val readyToCreate: Boolean = false,
    val config: BuilderConfig? = null,
)
