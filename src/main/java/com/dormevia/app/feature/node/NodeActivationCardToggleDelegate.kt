/*
 * Wraps a NodeViewModel as a no-argument function value, so invoking it calls toggleDelegate.
 */
package com.dormevia.app.feature.node

import com.dormevia.app.ui.screens.node.NodeViewModel

internal class NodeActivationCardToggleDelegate(
    private val viewModel: NodeViewModel
) : () -> Unit {
    override fun invoke() {
        viewModel.toggleDelegate()
    }
}
