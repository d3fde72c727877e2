/*
 * Moshi-generated model for one node community entry; every field is optional except count, which
 * defaults to zero.
 */
package com.dormevia.app.core.network

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class NodeCommunityItem(
    val owner: String? = null,
    val node_count: Int? = null,
    val tier: Int? = null,
    val node_type: String? = null,
    val license_id: String? = null,
    val count: Int = 0,
    val is_active: Boolean? = null
)
