package com.dormevia.app.core.network

import com.squareup.moshi.JsonClass

/** Payload of shape `{ "communities": [NodeCommunityGroup, ...] }`. */
@JsonClass(generateAdapter = true)
data class CommunitiesByAddressDto(val communities: List<NodeCommunityGroup>? = null)
