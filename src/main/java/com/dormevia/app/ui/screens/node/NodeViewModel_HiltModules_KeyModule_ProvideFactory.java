/*
 * Supplies the KeyModule map value for NodeViewModel: get() and the static provide() both return
 * KeyModule.provide(), which is always true, and create() returns one stateless instance built by
 * the holder when it is first loaded.
 */
package com.dormevia.app.ui.screens.node;

import dagger.internal.Factory;

public final class NodeViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static NodeViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return NodeViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    static final NodeViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new NodeViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
