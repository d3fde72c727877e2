/*
 * Exposes the KeyModule's constant true through a shared Dagger Factory of Boolean.
 */
package com.dormevia.app.feature.staking;

import dagger.internal.Factory;

public final class StakingViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static StakingViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return StakingViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * The single instance is created on first use of the holder class, relying on the JVM's class
   * initialization.
   */
  private static final class InstanceHolder {
    static final StakingViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new StakingViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
