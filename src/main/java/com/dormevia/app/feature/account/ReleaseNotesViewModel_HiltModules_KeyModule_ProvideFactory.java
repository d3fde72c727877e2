/*
 * Exposes KeyModule.provide() for ReleaseNotesViewModel as a Factory<Boolean>. create() returns
 * one shared instance held in InstanceHolder, and that instance is set up the first time create()
 * touches the holder.
 */
package com.dormevia.app.feature.account;

import dagger.internal.Factory;

public final class ReleaseNotesViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    // Autoboxes the primitive true returned by provide().
    return provide();
  }

  public static ReleaseNotesViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return ReleaseNotesViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * Nested holder class, so the singleton is initialised once, on first access.
   */
  private static final class InstanceHolder {
    static final ReleaseNotesViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new ReleaseNotesViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
