/*
 * Exposes KeyModule's constant true as a factory. create always hands back one shared instance,
 * and get boxes the provided value.
 */
package com.dormevia.app.feature.bluprint;

import dagger.internal.Factory;

public final class BluprintViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static BluprintViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return BluprintViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * The JVM initialises this holder on the first create call, so INSTANCE is built lazily and
   * exactly once.
   */
  private static final class InstanceHolder {
    static final BluprintViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new BluprintViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
