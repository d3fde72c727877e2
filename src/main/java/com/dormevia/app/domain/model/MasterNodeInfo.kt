/*
 * Every field has a default, so MasterNodeInfo() gives zero counts and an empty list.
 */
package com.dormevia.app.domain.model

data class MasterNodeInfo(
    val allNode: Int = 0,
    val unlockNode: Int = 0,
    val isDelegated: Boolean = false,
    val isActive: Boolean = false,
    val list: List<MasterNodeListItem> = emptyList()
)
