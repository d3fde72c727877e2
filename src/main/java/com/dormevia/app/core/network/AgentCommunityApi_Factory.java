/*
 * Supplies AgentCommunityApi instances wired to an HttpClient obtained from the held provider.
 */
package com.dormevia.app.core.network;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class AgentCommunityApi_Factory implements Factory<AgentCommunityApi> {
  private final Provider<HttpClient> httpProvider;

  public AgentCommunityApi_Factory(Provider<HttpClient> httpProvider) {
    this.httpProvider = httpProvider;
  }

  @Override
  public AgentCommunityApi get() {
    // Construction happens on every call, so callers get distinct API objects even when the
    // provider returns the same client.
    return newInstance(httpProvider.get());
  }

  public static AgentCommunityApi_Factory create(Provider<HttpClient> httpProvider) {
    return new AgentCommunityApi_Factory(httpProvider);
  }

  public static AgentCommunityApi newInstance(HttpClient http) {
    return new AgentCommunityApi(http);
  }
}
