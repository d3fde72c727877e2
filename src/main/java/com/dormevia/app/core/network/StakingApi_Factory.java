/*
 * Builds StakingApi around an HttpClient, deferring resolution of the client to get() through the
 * held provider.
 */
package com.dormevia.app.core.network;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class StakingApi_Factory implements Factory<StakingApi> {
  private final Provider<HttpClient> httpProvider;

  public StakingApi_Factory(Provider<HttpClient> httpProvider) {
    this.httpProvider = httpProvider;
  }

  @Override
  public StakingApi get() {
    // No instance is cached here, and each call constructs a new StakingApi.
    return newInstance(httpProvider.get());
  }

  public static StakingApi_Factory create(Provider<HttpClient> httpProvider) {
    return new StakingApi_Factory(httpProvider);
  }

  public static StakingApi newInstance(HttpClient http) {
    return new StakingApi(http);
  }
}
