/*
 * Creates NodeDataApi from an HttpClient obtained through the provider; create() and the public
 * constructor are equivalent ways to build the factory.
 */
package com.dormevia.app.core.network;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class NodeDataApi_Factory implements Factory<NodeDataApi> {
  private final Provider<HttpClient> httpProvider;

  public NodeDataApi_Factory(Provider<HttpClient> httpProvider) {
    this.httpProvider = httpProvider;
  }

  @Override
  public NodeDataApi get() {
    // Each invocation constructs a separate NodeDataApi.
    return newInstance(httpProvider.get());
  }

  public static NodeDataApi_Factory create(Provider<HttpClient> httpProvider) {
    return new NodeDataApi_Factory(httpProvider);
  }

  public static NodeDataApi newInstance(HttpClient http) {
    return new NodeDataApi(http);
  }
}
