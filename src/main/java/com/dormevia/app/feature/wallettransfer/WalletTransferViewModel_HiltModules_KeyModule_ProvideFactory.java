/*
 * Supplies the KeyModule map value for WalletTransferViewModel: get() and the static provide()
 * both return KeyModule.provide(), which is always true, and create() returns a single stateless
 * instance built once by the nested holder class.
 */
package com.dormevia.app.feature.wallettransfer;

import dagger.internal.Factory;

public final class WalletTransferViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static WalletTransferViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return WalletTransferViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    static final WalletTransferViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new WalletTransferViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
