/*
 * Builds SecureWalletStorage from an Android Context provider. get resolves the context and calls
 * newInstance, so every get creates a new storage object. Both the LocalWalletSigner and
 * EVMWalletTransactionService factories request this type.
 */
package com.dormevia.app.core.wallet;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class SecureWalletStorage_Factory implements Factory<SecureWalletStorage> {
  private final Provider<Context> contextProvider;

  public SecureWalletStorage_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public SecureWalletStorage get() {
    return newInstance(contextProvider.get());
  }

  public static SecureWalletStorage_Factory create(Provider<Context> contextProvider) {
    return new SecureWalletStorage_Factory(contextProvider);
  }

  public static SecureWalletStorage newInstance(Context context) {
    return new SecureWalletStorage(context);
  }
}
