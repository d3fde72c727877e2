/*
 * Create response with two optional ids, each null when absent.
 */
package com.dormevia.app.core.network

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class TemplateCreateData(
    val agentId: String? = null,
    val id: String? = null,
)
