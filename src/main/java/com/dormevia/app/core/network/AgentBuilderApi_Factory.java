/*
 * Builds AgentBuilderApi around an HttpClient, resolving the client from its provider on each
 * get() call and returning a new API object every time.
 */
package com.dormevia.app.core.network;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class AgentBuilderApi_Factory implements Factory<AgentBuilderApi> {
  private final Provider<HttpClient> httpProvider;

  public AgentBuilderApi_Factory(Provider<HttpClient> httpProvider) {
    this.httpProvider = httpProvider;
  }

  @Override
  public AgentBuilderApi get() {
    return newInstance(httpProvider.get());
  }

  public static AgentBuilderApi_Factory create(Provider<HttpClient> httpProvider) {
    return new AgentBuilderApi_Factory(httpProvider);
  }

  /**
   * Usable directly when an HttpClient is already in hand.
   */
  public static AgentBuilderApi newInstance(HttpClient http) {
    return new AgentBuilderApi(http);
  }
}
