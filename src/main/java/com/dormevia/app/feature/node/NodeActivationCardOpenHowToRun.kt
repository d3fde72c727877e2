/*
 * Wraps a NodeViewModel as a no-argument function value, so invoking it calls openHowToRun.
 */
package com.dormevia.app.feature.node

import com.dormevia.app.ui.screens.node.NodeViewModel

internal class NodeActivationCardOpenHowToRun(
    private val viewModel: NodeViewModel
) : () -> Unit {
    override fun invoke() {
        viewModel.openHowToRun()
    }
}
