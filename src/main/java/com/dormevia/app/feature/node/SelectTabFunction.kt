/*
 * Exposes NodeViewModel.selectTab as a one-argument function object bound to a receiver.
 */
package com.dormevia.app.feature.node

// Synthetic class
internal class SelectTabFunction(receiver: Any?) : kotlin.jvm.internal.FunctionReferenceImpl(1, receiver, com.dormevia.app.ui.screens.node.NodeViewModel::class.java, "selectTab", "selectTab(Lcom/dormevia/app/domain/model/NodeTab;)V", 0), kotlin.jvm.functions.Function1<com.dormevia.app.domain.model.NodeTab, Any?> {
  /**
   * Casts the stored receiver on each call and passes the chosen tab through unchanged.
   */
  override operator fun invoke(tab: com.dormevia.app.domain.model.NodeTab) {
    (receiver as com.dormevia.app.ui.screens.node.NodeViewModel).selectTab(tab)
  }
}
