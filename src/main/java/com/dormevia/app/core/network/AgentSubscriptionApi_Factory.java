/*
 * Produces AgentSubscriptionApi objects for Dagger, each built around an HttpClient taken from the
 * provider.
 */
package com.dormevia.app.core.network;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class AgentSubscriptionApi_Factory implements Factory<AgentSubscriptionApi> {
  private final Provider<HttpClient> httpProvider;

  public AgentSubscriptionApi_Factory(Provider<HttpClient> httpProvider) {
    this.httpProvider = httpProvider;
  }

  @Override
  public AgentSubscriptionApi get() {
    return newInstance(httpProvider.get());
  }

  /**
   * create() only stores the provider, and nothing is resolved until get() is called, so the
   * client need not exist yet.
   */
  public static AgentSubscriptionApi_Factory create(Provider<HttpClient> httpProvider) {
    return new AgentSubscriptionApi_Factory(httpProvider);
  }

  public static AgentSubscriptionApi newInstance(HttpClient http) {
    return new AgentSubscriptionApi(http);
  }
}
