/*
 * Holds one display row for a participant agent: balance and PnL as ready-made strings, with
 * separate nullable numbers used for sorting.
 */
package com.dormevia.app.ui.components

import com.dormevia.app.core.network.WalletApi

private data class MyAgentDashboardRow(
    val no: Int,
    val agent: WalletApi.ParticipantAgent,
    val balance: String,
    val balanceIsVirtual: Boolean,
    val assetTokenSymbols: List<String>,
    val balanceSortUsd: Double?,
    val assetSortCount: Int?,
    val pnlSortPct: Double?,
    val pnl: String,
    val hasPnl: Boolean,
    val pnlIsNegative: Boolean,
    val showFavoriteRemove: Boolean
)
