/*
 * Builds LocalWalletSigner around a SecureWalletStorage from its provider. get resolves the
 * storage and calls newInstance, so every get yields a new signer, which shares storage with
 * EVMWalletTransactionService only if that binding is scoped.
 */
package com.dormevia.app.core.wallet;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class LocalWalletSigner_Factory implements Factory<LocalWalletSigner> {
  private final Provider<SecureWalletStorage> storageProvider;

  public LocalWalletSigner_Factory(Provider<SecureWalletStorage> storageProvider) {
    this.storageProvider = storageProvider;
  }

  @Override
  public LocalWalletSigner get() {
    return newInstance(storageProvider.get());
  }

  public static LocalWalletSigner_Factory create(Provider<SecureWalletStorage> storageProvider) {
    return new LocalWalletSigner_Factory(storageProvider);
  }

  public static LocalWalletSigner newInstance(SecureWalletStorage storage) {
    return new LocalWalletSigner(storage);
  }
}
