/*
 * Supplies KeyModule's constant true to Dagger as a Boolean factory. The factory holds no state,
 * so create hands out one shared instance, and get just forwards to KeyModule.provide.
 */
package com.dormevia.app.core.state;

import dagger.internal.Factory;

public final class HeaderProfileViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static HeaderProfileViewModel_HiltModules_KeyModule_ProvideFactory create(
      ) {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return HeaderProfileViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * By JVM class-initialization rules, INSTANCE is built once, on the first call to create.
   */
  private static final class InstanceHolder {
    static final HeaderProfileViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new HeaderProfileViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
