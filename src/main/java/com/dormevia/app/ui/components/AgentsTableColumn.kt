/*
 * Holds fixed widths in dp, one per table column, from rank to action.
 */
package com.dormevia.app.ui.components

import androidx.compose.ui.unit.dp

private object AgentsTableColumn {
    val rank = 32.dp
    val apr = 58.dp
    val tx = 48.dp
    val aum = 52.dp
    val balance = 60.dp
    val assets = 52.dp
    val pnl = 54.dp
    val action = 28.dp
}
