/*
 * Provides NodeOperationsApi instances, each constructed with an HttpClient taken from the stored
 * provider whenever get() is called.
 */
package com.dormevia.app.core.network;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class NodeOperationsApi_Factory implements Factory<NodeOperationsApi> {
  private final Provider<HttpClient> httpProvider;

  public NodeOperationsApi_Factory(Provider<HttpClient> httpProvider) {
    this.httpProvider = httpProvider;
  }

  @Override
  public NodeOperationsApi get() {
    return newInstance(httpProvider.get());
  }

  public static NodeOperationsApi_Factory create(Provider<HttpClient> httpProvider) {
    return new NodeOperationsApi_Factory(httpProvider);
  }

  /**
   * Bypasses the provider entirely, for callers that already hold a client.
   */
  public static NodeOperationsApi newInstance(HttpClient http) {
    return new NodeOperationsApi(http);
  }
}
