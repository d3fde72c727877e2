/*
 * Provides SecureWalletStorage for Dagger from an Android Context: get() reads the Context
 * provider and passes the value to AppModule.INSTANCE.provideSecureWalletStorage.
 */
package com.dormevia.app.di;

import android.content.Context;

import com.dormevia.app.core.wallet.SecureWalletStorage;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class AppModule_ProvideSecureWalletStorageFactory implements Factory<SecureWalletStorage> {
  /**
   * The Context is looked up on each get() call, not captured at construction.
   */
  private final Provider<Context> contextProvider;

  public AppModule_ProvideSecureWalletStorageFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public SecureWalletStorage get() {
    return provideSecureWalletStorage(contextProvider.get());
  }

  public static AppModule_ProvideSecureWalletStorageFactory create(
      Provider<Context> contextProvider) {
    return new AppModule_ProvideSecureWalletStorageFactory(contextProvider);
  }

  public static SecureWalletStorage provideSecureWalletStorage(Context context) {
    // Rejects a null result from the module with NullPointerException.
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideSecureWalletStorage(context));
  }
}
