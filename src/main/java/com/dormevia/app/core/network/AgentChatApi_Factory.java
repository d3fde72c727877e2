/*
 * Builds AgentChatApi directly on an OkHttpClient rather than the HttpClient type used by most of
 * the sibling API factories; get() resolves the client and constructs a new API on each call.
 */
package com.dormevia.app.core.network;

import dagger.internal.Factory;
import dagger.internal.Provider;

import okhttp3.OkHttpClient;

public final class AgentChatApi_Factory implements Factory<AgentChatApi> {
  private final Provider<OkHttpClient> clientProvider;

  public AgentChatApi_Factory(Provider<OkHttpClient> clientProvider) {
    this.clientProvider = clientProvider;
  }

  @Override
  public AgentChatApi get() {
    return newInstance(clientProvider.get());
  }

  public static AgentChatApi_Factory create(Provider<OkHttpClient> clientProvider) {
    return new AgentChatApi_Factory(clientProvider);
  }

  public static AgentChatApi newInstance(OkHttpClient client) {
    return new AgentChatApi(client);
  }
}
