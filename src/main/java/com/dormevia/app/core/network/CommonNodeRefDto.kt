package com.dormevia.app.core.network

import com.squareup.moshi.JsonClass

/** Common-nodes link payload: `{ link }`. */
@JsonClass(generateAdapter = true)
data class CommonNodeRefDto(
    val link: String? = null
)
