/*
 * Wraps KeyModule's constant true in a Dagger Factory. create always returns one shared instance,
 * built lazily through the holder class. get and provide both forward to KeyModule.provide, so
 * they always yield true.
 */
package com.dormevia.app.feature.agentchat;

import dagger.internal.Factory;

public final class AgentChatViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static AgentChatViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return AgentChatViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    static final AgentChatViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new AgentChatViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
