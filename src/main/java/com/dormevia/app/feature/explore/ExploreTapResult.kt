/*
 * The three outcomes of an explore tap, which the card and call-to-action handlers turn into chat,
 * purchase or login.
 */
package com.dormevia.app.feature.explore

import com.dormevia.app.core.network.WalletApi.ParticipantAgent

sealed class ExploreTapResult {
    data class OpenChat(val agent: ParticipantAgent) : ExploreTapResult()
    data object ShowPurchase : ExploreTapResult()
    data object RequireLogin : ExploreTapResult()
}
