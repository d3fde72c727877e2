/*
 * Supplies WalletDashboardApi instances, each built around an HttpClient that get() takes from the
 * held provider.
 */
package com.dormevia.app.core.network;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class WalletDashboardApi_Factory implements Factory<WalletDashboardApi> {
  private final Provider<HttpClient> httpProvider;

  public WalletDashboardApi_Factory(Provider<HttpClient> httpProvider) {
    this.httpProvider = httpProvider;
  }

  @Override
  public WalletDashboardApi get() {
    // A new API object is constructed on every call, and the factory stores only the provider.
    return newInstance(httpProvider.get());
  }

  public static WalletDashboardApi_Factory create(Provider<HttpClient> httpProvider) {
    return new WalletDashboardApi_Factory(httpProvider);
  }

  public static WalletDashboardApi newInstance(HttpClient http) {
    return new WalletDashboardApi(http);
  }
}
