/*
 * Wraps a BluprintViewModel as a plain function value, so its statusTag can go wherever a
 * (ParticipantAgent) -> String is expected.
 */
package com.dormevia.app.feature.bluprint

import com.dormevia.app.core.network.WalletApi

// Function reference to BluprintViewModel.statusTag
internal class BluprintStatusTagReference(
    private val viewModel: BluprintViewModel,
) : (WalletApi.ParticipantAgent) -> String {
    override fun invoke(agent: WalletApi.ParticipantAgent): String = viewModel.statusTag(agent)
}
