/*
 * Builds WalletViewModel objects for Dagger: the constructor stores a provider of
 * SecureWalletStorage, and get() asks that provider for a storage object on every call and hands
 * it to newInstance, which calls the view model constructor with it.
 */
package com.dormevia.app.feature.wallet;

import com.dormevia.app.core.wallet.SecureWalletStorage;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class WalletViewModel_Factory implements Factory<WalletViewModel> {
  private final Provider<SecureWalletStorage> storageProvider;

  public WalletViewModel_Factory(Provider<SecureWalletStorage> storageProvider) {
    this.storageProvider = storageProvider;
  }

  @Override
  public WalletViewModel get() {
    return newInstance(storageProvider.get());
  }

  public static WalletViewModel_Factory create(Provider<SecureWalletStorage> storageProvider) {
    return new WalletViewModel_Factory(storageProvider);
  }

  public static WalletViewModel newInstance(SecureWalletStorage storage) {
    return new WalletViewModel(storage);
  }
}
