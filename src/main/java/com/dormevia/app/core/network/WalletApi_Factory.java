/*
 * Creates WalletApi objects around an HttpClient obtained from the provider. AgentRepository's
 * factory takes a WalletApi provider, so this factory sits upstream of it in the graph.
 */
package com.dormevia.app.core.network;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class WalletApi_Factory implements Factory<WalletApi> {
  private final Provider<HttpClient> httpProvider;

  public WalletApi_Factory(Provider<HttpClient> httpProvider) {
    this.httpProvider = httpProvider;
  }

  @Override
  public WalletApi get() {
    // Each call yields a new WalletApi.
    return newInstance(httpProvider.get());
  }

  public static WalletApi_Factory create(Provider<HttpClient> httpProvider) {
    return new WalletApi_Factory(httpProvider);
  }

  public static WalletApi newInstance(HttpClient http) {
    return new WalletApi(http);
  }
}
