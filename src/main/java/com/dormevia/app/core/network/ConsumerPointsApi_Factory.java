/*
 * Constructs ConsumerPointsApi from an HttpClient; the factory keeps only the provider and defers
 * the lookup to get().
 */
package com.dormevia.app.core.network;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class ConsumerPointsApi_Factory implements Factory<ConsumerPointsApi> {
  private final Provider<HttpClient> httpProvider;

  public ConsumerPointsApi_Factory(Provider<HttpClient> httpProvider) {
    this.httpProvider = httpProvider;
  }

  @Override
  public ConsumerPointsApi get() {
    return newInstance(httpProvider.get());
  }

  public static ConsumerPointsApi_Factory create(Provider<HttpClient> httpProvider) {
    return new ConsumerPointsApi_Factory(httpProvider);
  }

  /**
   * Static shortcut that takes the client directly, for callers that do not go through a provider.
   */
  public static ConsumerPointsApi newInstance(HttpClient http) {
    return new ConsumerPointsApi(http);
  }
}
