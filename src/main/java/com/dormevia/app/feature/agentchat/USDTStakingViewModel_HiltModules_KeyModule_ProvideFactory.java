/*
 * Passes the KeyModule's constant true to Dagger as a Factory<Boolean>, reusing a single stateless
 * instance for every create() call.
 */
package com.dormevia.app.feature.agentchat;

import dagger.internal.Factory;

public final class USDTStakingViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static USDTStakingViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return USDTStakingViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * INSTANCE is built lazily when this holder is first touched, with class initialization making
   * that step thread-safe.
   */
  private static final class InstanceHolder {
    static final USDTStakingViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new USDTStakingViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
