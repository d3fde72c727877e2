/*
 * Exposes KeyModule.provide() for AgentSubscriptionViewModel as a Factory<Boolean>. Every create()
 * call returns the one instance held in InstanceHolder, which is initialised on first access.
 */
package com.dormevia.app.feature.agentbuilder;

import dagger.internal.Factory;

public final class AgentSubscriptionViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    // Boxes the constant true from provide() into a Boolean.
    return provide();
  }

  public static AgentSubscriptionViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return AgentSubscriptionViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    static final AgentSubscriptionViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new AgentSubscriptionViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
