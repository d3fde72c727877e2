/*
 * Serves the true flag from DeFiUSDCClaimViewModel's KeyModule as a Dagger Factory. create returns
 * a single instance held in a nested class, which is built on first access. Both get and provide
 * forward to KeyModule.provide.
 */
package com.dormevia.app.feature.agentchat;

import dagger.internal.Factory;

public final class DeFiUSDCClaimViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static DeFiUSDCClaimViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return DeFiUSDCClaimViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    static final DeFiUSDCClaimViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new DeFiUSDCClaimViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
