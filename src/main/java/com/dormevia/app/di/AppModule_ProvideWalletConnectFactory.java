/*
 * Provides WalletConnectManager for Dagger from an Android Context, read from the stored provider
 * and passed to AppModule.INSTANCE.provideWalletConnect.
 */
package com.dormevia.app.di;

import android.content.Context;

import com.dormevia.app.core.wallet.WalletConnectManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class AppModule_ProvideWalletConnectFactory implements Factory<WalletConnectManager> {
  private final Provider<Context> contextProvider;

  public AppModule_ProvideWalletConnectFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public WalletConnectManager get() {
    // A new module call happens on every get(), and this class keeps no manager.
    return provideWalletConnect(contextProvider.get());
  }

  /**
   * Only wraps the provider; the Context is not requested until get().
   */
  public static AppModule_ProvideWalletConnectFactory create(Provider<Context> contextProvider) {
    return new AppModule_ProvideWalletConnectFactory(contextProvider);
  }

  public static WalletConnectManager provideWalletConnect(Context context) {
    // Rejects a null manager with NullPointerException.
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideWalletConnect(context));
  }
}
