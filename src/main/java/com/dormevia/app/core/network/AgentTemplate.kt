package com.dormevia.app.core.network

import com.squareup.moshi.JsonClass

/** A prompt template for the Agent Builder (`/agent-templates/`). */
@JsonClass(generateAdapter = true)
data class AgentTemplate(
    val id: String,
    val label: String,
    val prompt: String? = null,
    val kind: String? = null,
    val defaultCategory: String? = null,
)
