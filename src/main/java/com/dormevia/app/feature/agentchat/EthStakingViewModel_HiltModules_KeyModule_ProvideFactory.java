/*
 * Wraps the true flag from EthStakingViewModel's KeyModule as a Dagger Factory. create always
 * returns the single holder instance, which is built on first access. get and provide both return
 * KeyModule.provide.
 */
package com.dormevia.app.feature.agentchat;

import dagger.internal.Factory;

public final class EthStakingViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static EthStakingViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return EthStakingViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    static final EthStakingViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new EthStakingViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
