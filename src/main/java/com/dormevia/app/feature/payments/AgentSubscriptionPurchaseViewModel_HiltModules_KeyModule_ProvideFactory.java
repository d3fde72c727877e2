/*
 * Supplies the KeyModule's constant as a Dagger Factory of Boolean. Every caller shares one
 * instance.
 */
package com.dormevia.app.feature.payments;

import dagger.internal.Factory;

public final class AgentSubscriptionPurchaseViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    // Boxes the primitive result from provide into a Boolean to meet the Factory contract.
    return provide();
  }

  public static AgentSubscriptionPurchaseViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return AgentSubscriptionPurchaseViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * The holder class is loaded only on first use, so the single instance is created lazily, and
   * the JVM's class initialization makes that safe across threads.
   */
  private static final class InstanceHolder {
    static final AgentSubscriptionPurchaseViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new AgentSubscriptionPurchaseViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
