/*
 * Builds a CommunityViewModel from a single community API provider. create wraps the provider, and
 * each get resolves it and passes the result to newInstance.
 */
package com.dormevia.app.feature.community;

import com.dormevia.app.core.network.AgentCommunityApi;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class CommunityViewModel_Factory implements Factory<CommunityViewModel> {
  private final Provider<AgentCommunityApi> apiProvider;

  public CommunityViewModel_Factory(Provider<AgentCommunityApi> apiProvider) {
    this.apiProvider = apiProvider;
  }

  @Override
  public CommunityViewModel get() {
    // A new view model is created on every call, whatever the provider's scoping.
    return newInstance(apiProvider.get());
  }

  public static CommunityViewModel_Factory create(Provider<AgentCommunityApi> apiProvider) {
    return new CommunityViewModel_Factory(apiProvider);
  }

  /**
   * Lets callers with an API instance skip the provider.
   */
  public static CommunityViewModel newInstance(AgentCommunityApi api) {
    return new CommunityViewModel(api);
  }
}
