/*
 * Builds an ExploreViewModel from four dependencies, each held as a provider: the wallet API,
 * agent repository, user data store and analytics tracker. create wraps the providers in a
 * factory, and each get call resolves them and passes them to newInstance, which runs the
 * constructor.
 */
package com.dormevia.app.feature.explore;

import com.dormevia.app.core.agents.AgentRepository;
import com.dormevia.app.core.analytics.AnalyticsTracker;
import com.dormevia.app.core.network.WalletApi;
import com.dormevia.app.core.state.UserDataStore;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class ExploreViewModel_Factory implements Factory<ExploreViewModel> {
  private final Provider<WalletApi> walletApiProvider;

  private final Provider<AgentRepository> agentRepositoryProvider;

  private final Provider<UserDataStore> userDataStoreProvider;

  private final Provider<AnalyticsTracker> analyticsProvider;

  public ExploreViewModel_Factory(Provider<WalletApi> walletApiProvider,
      Provider<AgentRepository> agentRepositoryProvider,
      Provider<UserDataStore> userDataStoreProvider, Provider<AnalyticsTracker> analyticsProvider) {
    this.walletApiProvider = walletApiProvider;
    this.agentRepositoryProvider = agentRepositoryProvider;
    this.userDataStoreProvider = userDataStoreProvider;
    this.analyticsProvider = analyticsProvider;
  }

  @Override
  public ExploreViewModel get() {
    // Providers are resolved left to right in argument order, and each call returns a new view
    // model.
    return newInstance(walletApiProvider.get(), agentRepositoryProvider.get(), userDataStoreProvider.get(), analyticsProvider.get());
  }

  public static ExploreViewModel_Factory create(Provider<WalletApi> walletApiProvider,
      Provider<AgentRepository> agentRepositoryProvider,
      Provider<UserDataStore> userDataStoreProvider, Provider<AnalyticsTracker> analyticsProvider) {
    return new ExploreViewModel_Factory(walletApiProvider, agentRepositoryProvider, userDataStoreProvider, analyticsProvider);
  }

  /**
   * Builds directly from resolved instances, so callers that already hold them need no providers.
   * The four parameter types all differ, so a misordered call will not compile.
   */
  public static ExploreViewModel newInstance(WalletApi walletApi,
      AgentRepository agentRepository, UserDataStore userDataStore, AnalyticsTracker analytics) {
    return new ExploreViewModel(walletApi, agentRepository, userDataStore, analytics);
  }
}
