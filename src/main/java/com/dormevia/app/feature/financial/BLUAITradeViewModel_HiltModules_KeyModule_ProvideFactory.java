/*
 * Dagger factory for KeyModule's boolean map entry: create hands out one shared instance, and both
 * get and the static provide defer to KeyModule.provide, which returns true.
 */
package com.dormevia.app.feature.financial;

import dagger.internal.Factory;

public final class BLUAITradeViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static BLUAITradeViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return BLUAITradeViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * INSTANCE is built when this nested holder is first touched, which happens on the first create
   * call.
   */
  private static final class InstanceHolder {
    static final BLUAITradeViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new BLUAITradeViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
