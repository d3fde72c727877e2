package com.dormevia.app.core.network

import com.squareup.moshi.JsonClass

/**
 * Optional builder metadata. Every field is nullable and defaults to null.
 */
@JsonClass(generateAdapter = true)
data class BuilderConfig(
    val description: String? = null,
    val instructions: String? = null,
    val category: String? = null
)
