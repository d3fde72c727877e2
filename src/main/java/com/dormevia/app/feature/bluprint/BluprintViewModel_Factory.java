/*
 * Builds a BluprintViewModel from three dependencies, each held as a provider: a wallet API, an
 * agent repository and an analytics tracker. create wraps the providers in a factory, and each get
 * call resolves all three and hands them to newInstance, which runs the view model constructor.
 */
package com.dormevia.app.feature.bluprint;

import com.dormevia.app.core.agents.AgentRepository;
import com.dormevia.app.core.analytics.AnalyticsTracker;
import com.dormevia.app.core.network.WalletApi;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class BluprintViewModel_Factory implements Factory<BluprintViewModel> {
  private final Provider<WalletApi> walletApiProvider;

  private final Provider<AgentRepository> agentRepositoryProvider;

  private final Provider<AnalyticsTracker> analyticsProvider;

  public BluprintViewModel_Factory(Provider<WalletApi> walletApiProvider,
      Provider<AgentRepository> agentRepositoryProvider,
      Provider<AnalyticsTracker> analyticsProvider) {
    this.walletApiProvider = walletApiProvider;
    this.agentRepositoryProvider = agentRepositoryProvider;
    this.analyticsProvider = analyticsProvider;
  }

  @Override
  public BluprintViewModel get() {
    // Arguments are evaluated left to right, so the wallet API is resolved first. Every call
    // builds a new view model, even when the providers return shared dependencies.
    return newInstance(walletApiProvider.get(), agentRepositoryProvider.get(), analyticsProvider.get());
  }

  public static BluprintViewModel_Factory create(Provider<WalletApi> walletApiProvider,
      Provider<AgentRepository> agentRepositoryProvider,
      Provider<AnalyticsTracker> analyticsProvider) {
    return new BluprintViewModel_Factory(walletApiProvider, agentRepositoryProvider, analyticsProvider);
  }

  /**
   * Separate from get so code that already holds the three instances can build the view model
   * without providers.
   */
  public static BluprintViewModel newInstance(WalletApi walletApi,
      AgentRepository agentRepository, AnalyticsTracker analytics) {
    return new BluprintViewModel(walletApi, agentRepository, analytics);
  }
}
