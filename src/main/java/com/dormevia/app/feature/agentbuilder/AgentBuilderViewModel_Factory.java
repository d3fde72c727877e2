/*
 * Builds AgentBuilderViewModel instances from three injected providers: the builder API, the agent
 * repository and the analytics tracker. The constructor and create() store the providers. Each
 * get() resolves all three and hands them to newInstance, which calls the view model constructor.
 * Sharing of dependencies between instances is decided by the provider bindings, not here.
 */
package com.dormevia.app.feature.agentbuilder;

import com.dormevia.app.core.agents.AgentRepository;
import com.dormevia.app.core.analytics.AnalyticsTracker;
import com.dormevia.app.core.network.AgentBuilderApi;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class AgentBuilderViewModel_Factory implements Factory<AgentBuilderViewModel> {
  /**
   * The provider fields are final and assigned once. A null provider only fails when get()
   * dereferences it.
   */
  private final Provider<AgentBuilderApi> apiProvider;

  private final Provider<AgentRepository> agentRepositoryProvider;

  private final Provider<AnalyticsTracker> analyticsProvider;

  public AgentBuilderViewModel_Factory(Provider<AgentBuilderApi> apiProvider,
      Provider<AgentRepository> agentRepositoryProvider,
      Provider<AnalyticsTracker> analyticsProvider) {
    this.apiProvider = apiProvider;
    this.agentRepositoryProvider = agentRepositoryProvider;
    this.analyticsProvider = analyticsProvider;
  }

  @Override
  public AgentBuilderViewModel get() {
    // Resolution order is api, then agentRepository, then analytics. It must stay aligned with the
    // parameter order of newInstance.
    return newInstance(apiProvider.get(), agentRepositoryProvider.get(), analyticsProvider.get());
  }

  public static AgentBuilderViewModel_Factory create(Provider<AgentBuilderApi> apiProvider,
      Provider<AgentRepository> agentRepositoryProvider,
      Provider<AnalyticsTracker> analyticsProvider) {
    return new AgentBuilderViewModel_Factory(apiProvider, agentRepositoryProvider, analyticsProvider);
  }

  /**
   * Direct construction path for callers that already have resolved dependencies, skipping the
   * providers entirely.
   */
  public static AgentBuilderViewModel newInstance(AgentBuilderApi api,
      AgentRepository agentRepository, AnalyticsTracker analytics) {
    return new AgentBuilderViewModel(api, agentRepository, analytics);
  }
}
