/*
 * Wraps the KeyModule's constant true as a Factory<Boolean>; because the factory holds no state,
 * create() always returns one shared instance.
 */
package com.dormevia.app.feature.agentchat;

import dagger.internal.Factory;

public final class USDTClaimViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static USDTClaimViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return USDTClaimViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * The JVM creates INSTANCE only on first use of this holder, and does so thread-safely.
   */
  private static final class InstanceHolder {
    static final USDTClaimViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new USDTClaimViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
