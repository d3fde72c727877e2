/*
 * Two sort directions for an agents table: ascending and descending.
 */
package com.dormevia.app.ui.components

internal enum class AgentsTableSortDirection {
    ASC,
    DESC,
}
