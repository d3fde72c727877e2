/*
 * Exposes KeyModule.provide() for AgentBuilderViewModel as a Factory<Boolean>. create() returns a
 * single shared instance from InstanceHolder, which is initialised the first time it is accessed.
 */
package com.dormevia.app.feature.agentbuilder;

import dagger.internal.Factory;

public final class AgentBuilderViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    // Boxes the constant true from provide() into a Boolean.
    return provide();
  }

  public static AgentBuilderViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return AgentBuilderViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    static final AgentBuilderViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new AgentBuilderViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
