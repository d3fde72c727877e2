/*
 * Exposes KeyModule's boolean binding as a Dagger Factory; get() and the static provide() both
 * delegate to KeyModule.provide(), and create() returns one shared instance.
 */
package com.dormevia.app.feature.fundstransfer;

import dagger.internal.Factory;

public final class FundsTransferViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static FundsTransferViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return FundsTransferViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * The holder defers building the shared instance until create() first touches it, relying on JVM
   * class initialization running once.
   */
  private static final class InstanceHolder {
    static final FundsTransferViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new FundsTransferViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
