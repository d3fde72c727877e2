/*
 * Moshi-decoded counts of master and common nodes needed; null when absent.
 */
package com.dormevia.app.core.network

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class NextLevelInfoDto(
    val masterNodesNeeded: Int? = null,
    val commonNodesNeeded: Int? = null,
)
