/*
 * Builds NodeCommunityApi objects around an HttpClient, resolving the client lazily through the
 * provider held since create().
 */
package com.dormevia.app.core.network;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class NodeCommunityApi_Factory implements Factory<NodeCommunityApi> {
  private final Provider<HttpClient> httpProvider;

  public NodeCommunityApi_Factory(Provider<HttpClient> httpProvider) {
    this.httpProvider = httpProvider;
  }

  @Override
  public NodeCommunityApi get() {
    // Any exception from the provider propagates out of get(), and no API object is produced.
    return newInstance(httpProvider.get());
  }

  public static NodeCommunityApi_Factory create(Provider<HttpClient> httpProvider) {
    return new NodeCommunityApi_Factory(httpProvider);
  }

  public static NodeCommunityApi newInstance(HttpClient http) {
    return new NodeCommunityApi(http);
  }
}
