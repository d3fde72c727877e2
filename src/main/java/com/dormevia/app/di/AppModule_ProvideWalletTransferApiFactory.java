/*
 * Supplies WalletTransferApi to Dagger by passing the HttpClient from its provider to
 * AppModule.INSTANCE.provideWalletTransferApi.
 */
package com.dormevia.app.di;

import com.dormevia.app.core.network.HttpClient;
import com.dormevia.app.core.network.WalletTransferApi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class AppModule_ProvideWalletTransferApiFactory implements Factory<WalletTransferApi> {
  private final Provider<HttpClient> httpClientProvider;

  public AppModule_ProvideWalletTransferApiFactory(Provider<HttpClient> httpClientProvider) {
    this.httpClientProvider = httpClientProvider;
  }

  @Override
  public WalletTransferApi get() {
    // The client is requested and the module called again on each get(), and nothing is cached in
    // this class.
    return provideWalletTransferApi(httpClientProvider.get());
  }

  public static AppModule_ProvideWalletTransferApiFactory create(
      Provider<HttpClient> httpClientProvider) {
    return new AppModule_ProvideWalletTransferApiFactory(httpClientProvider);
  }

  public static WalletTransferApi provideWalletTransferApi(HttpClient httpClient) {
    // checkNotNullFromProvides turns a null module result into a NullPointerException.
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideWalletTransferApi(httpClient));
  }
}
