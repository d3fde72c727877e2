/*
 * Exposes NodeViewModel.clearError as a no-argument function object bound to a receiver.
 */
package com.dormevia.app.feature.node

// Synthetic class
internal class ClearErrorFunction(receiver: Any?) : kotlin.jvm.internal.FunctionReferenceImpl(0, receiver, com.dormevia.app.ui.screens.node.NodeViewModel::class.java, "clearError", "clearError()V", 0), kotlin.jvm.functions.Function0<Any?> {
  /**
   * Throws ClassCastException when the bound receiver is not a NodeViewModel.
   */
  override operator fun invoke() {
    (receiver as com.dormevia.app.ui.screens.node.NodeViewModel).clearError()
  }
}
