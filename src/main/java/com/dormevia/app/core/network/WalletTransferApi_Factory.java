/*
 * Builds WalletTransferApi from an HttpClient, storing only the provider and resolving it when an
 * instance is requested.
 */
package com.dormevia.app.core.network;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class WalletTransferApi_Factory implements Factory<WalletTransferApi> {
  private final Provider<HttpClient> httpProvider;

  public WalletTransferApi_Factory(Provider<HttpClient> httpProvider) {
    this.httpProvider = httpProvider;
  }

  @Override
  public WalletTransferApi get() {
    // Construction repeats on every get(), so no WalletTransferApi is shared through this factory.
    return newInstance(httpProvider.get());
  }

  public static WalletTransferApi_Factory create(Provider<HttpClient> httpProvider) {
    return new WalletTransferApi_Factory(httpProvider);
  }

  public static WalletTransferApi newInstance(HttpClient http) {
    return new WalletTransferApi(http);
  }
}
