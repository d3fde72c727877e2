/*
 * Supplies WalletApi to Dagger by giving the HttpClient from its provider to
 * AppModule.INSTANCE.provideWalletApi.
 */
package com.dormevia.app.di;

import com.dormevia.app.core.network.HttpClient;
import com.dormevia.app.core.network.WalletApi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class AppModule_ProvideWalletApiFactory implements Factory<WalletApi> {
  /**
   * Resolved lazily, only inside get().
   */
  private final Provider<HttpClient> httpClientProvider;

  public AppModule_ProvideWalletApiFactory(Provider<HttpClient> httpClientProvider) {
    this.httpClientProvider = httpClientProvider;
  }

  @Override
  public WalletApi get() {
    // No instance is kept, so each call repeats the lookup and the module call.
    return provideWalletApi(httpClientProvider.get());
  }

  public static AppModule_ProvideWalletApiFactory create(
      Provider<HttpClient> httpClientProvider) {
    return new AppModule_ProvideWalletApiFactory(httpClientProvider);
  }

  public static WalletApi provideWalletApi(HttpClient httpClient) {
    // NullPointerException is thrown when the module returns null.
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideWalletApi(httpClient));
  }
}
