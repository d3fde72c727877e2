/*
 * Presents KeyModule's always-true binding as a Dagger Factory<Boolean>; instance get() and static
 * provide() share one path to KeyModule.provide(), and create() hands back a single lazily built
 * instance.
 */
package com.dormevia.app.feature.fundstransfer;

import dagger.internal.Factory;

public final class TradingAgentWithdrawViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static TradingAgentWithdrawViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return TradingAgentWithdrawViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    /**
     * Built on first access to InstanceHolder, which the JVM initializes once even when create()
     * is called from several threads.
     */
    static final TradingAgentWithdrawViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new TradingAgentWithdrawViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
