/*
 * Exposes the KeyModule's constant true value as a Factory<Boolean>, sharing one stateless
 * instance across every create() call.
 */
package com.dormevia.app.feature.agentchat;

import dagger.internal.Factory;

public final class EthWithdrawViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static EthWithdrawViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return EthWithdrawViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * The JVM builds INSTANCE on first access to this holder, once and thread-safely.
   */
  private static final class InstanceHolder {
    static final EthWithdrawViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new EthWithdrawViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
