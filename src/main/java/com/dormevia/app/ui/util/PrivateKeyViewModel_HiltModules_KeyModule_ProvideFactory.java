/*
 * Wraps KeyModule's true flag as a Dagger Factory; get() and static provide() both delegate to
 * KeyModule.provide(), and create() always returns one shared instance.
 */
package com.dormevia.app.ui.util;

import dagger.internal.Factory;

public final class PrivateKeyViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static PrivateKeyViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return PrivateKeyViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * The holder builds that single instance only when create() first reaches it.
   */
  private static final class InstanceHolder {
    static final PrivateKeyViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new PrivateKeyViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
