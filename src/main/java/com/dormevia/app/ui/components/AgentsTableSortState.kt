/*
 * Pairs a column key string with its sort direction.
 */
package com.dormevia.app.ui.components

private data class AgentsTableSortState(
    val column: String,
    val direction: AgentsTableSortDirection,
)
