package com.dormevia.app.di;

import com.dormevia.app.core.wallet.LocalWalletSigner;
import com.dormevia.app.core.wallet.SecureWalletStorage;

import dagger.internal.Preconditions;

public final class AppModule_ProvideLocalWalletSignerFactory {
  private AppModule_ProvideLocalWalletSignerFactory() {
  }

  public static LocalWalletSigner provideLocalWalletSigner(SecureWalletStorage secureStorage) {
    // NullPointerException if the module returns null.
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideLocalWalletSigner(secureStorage));
  }
}
