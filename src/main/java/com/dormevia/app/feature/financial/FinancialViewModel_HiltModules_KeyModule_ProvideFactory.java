/*
 * Dagger factory for KeyModule's boolean entry: create returns one shared instance, and get or the
 * static provide both defer to KeyModule.provide, which returns true.
 */
package com.dormevia.app.feature.financial;

import dagger.internal.Factory;

public final class FinancialViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static FinancialViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return FinancialViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * The holder builds INSTANCE only when create first touches it.
   */
  private static final class InstanceHolder {
    static final FinancialViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new FinancialViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
