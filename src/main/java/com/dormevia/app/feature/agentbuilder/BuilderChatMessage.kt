/*
 * Chat message record with a random UUID id unless one is given.
 */
package com.dormevia.app.feature.agentbuilder

import java.util.UUID

data class BuilderChatMessage(
    val id: String = UUID.randomUUID().toString(),
    val role: String,
    val content: String
)
