/*
 * One master node entry; only no is required, and tokenNo may be null.
 */
package com.dormevia.app.domain.model

data class MasterNodeListItem(
    val no: Int,
    val tokenNo: String? = null,
    val isStaked: Boolean = false
)
