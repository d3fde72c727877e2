/*
 * Builds a DashboardViewModel from seven dependencies, each held as a provider: the wallet API,
 * agent repository, trading agent funding API, fluid staking service, agent chat API, user data
 * store and analytics tracker. create and the constructor store the providers. Each get call
 * resolves all seven and passes them to newInstance, which runs the view model constructor. The
 * same parameter order runs through the constructor, create, get and newInstance.
 */
package com.dormevia.app.feature.dashboard;

import com.dormevia.app.core.agents.AgentRepository;
import com.dormevia.app.core.analytics.AnalyticsTracker;
import com.dormevia.app.core.network.AgentChatApi;
import com.dormevia.app.core.network.TradingAgentFundingApi;
import com.dormevia.app.core.network.WalletApi;
import com.dormevia.app.core.state.UserDataStore;
import com.dormevia.app.core.wallet.FluidStakingService;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class DashboardViewModel_Factory implements Factory<DashboardViewModel> {
  private final Provider<WalletApi> walletApiProvider;

  private final Provider<AgentRepository> agentRepositoryProvider;

  private final Provider<TradingAgentFundingApi> fundingApiProvider;

  private final Provider<FluidStakingService> fluidStakingProvider;

  private final Provider<AgentChatApi> chatApiProvider;

  private final Provider<UserDataStore> userDataStoreProvider;

  private final Provider<AnalyticsTracker> analyticsProvider;

  /**
   * The seven parameter types are all different, so passing providers in the wrong order fails to
   * compile rather than silently swapping dependencies.
   */
  public DashboardViewModel_Factory(Provider<WalletApi> walletApiProvider,
      Provider<AgentRepository> agentRepositoryProvider,
      Provider<TradingAgentFundingApi> fundingApiProvider,
      Provider<FluidStakingService> fluidStakingProvider, Provider<AgentChatApi> chatApiProvider,
      Provider<UserDataStore> userDataStoreProvider, Provider<AnalyticsTracker> analyticsProvider) {
    this.walletApiProvider = walletApiProvider;
    this.agentRepositoryProvider = agentRepositoryProvider;
    this.fundingApiProvider = fundingApiProvider;
    this.fluidStakingProvider = fluidStakingProvider;
    this.chatApiProvider = chatApiProvider;
    this.userDataStoreProvider = userDataStoreProvider;
    this.analyticsProvider = analyticsProvider;
  }

  @Override
  public DashboardViewModel get() {
    // Providers are resolved left to right, wallet API first and analytics tracker last. Each call
    // resolves every provider again and returns a new view model.
    return newInstance(walletApiProvider.get(), agentRepositoryProvider.get(), fundingApiProvider.get(), fluidStakingProvider.get(), chatApiProvider.get(), userDataStoreProvider.get(), analyticsProvider.get());
  }

  /**
   * Static entry point that forwards the providers unchanged to the constructor.
   */
  public static DashboardViewModel_Factory create(Provider<WalletApi> walletApiProvider,
      Provider<AgentRepository> agentRepositoryProvider,
      Provider<TradingAgentFundingApi> fundingApiProvider,
      Provider<FluidStakingService> fluidStakingProvider, Provider<AgentChatApi> chatApiProvider,
      Provider<UserDataStore> userDataStoreProvider, Provider<AnalyticsTracker> analyticsProvider) {
    return new DashboardViewModel_Factory(walletApiProvider, agentRepositoryProvider, fundingApiProvider, fluidStakingProvider, chatApiProvider, userDataStoreProvider, analyticsProvider);
  }

  /**
   * Builds the view model straight from resolved instances, so callers that already hold them need
   * no providers.
   */
  public static DashboardViewModel newInstance(WalletApi walletApi,
      AgentRepository agentRepository, TradingAgentFundingApi fundingApi,
      FluidStakingService fluidStaking, AgentChatApi chatApi, UserDataStore userDataStore,
      AnalyticsTracker analytics) {
    return new DashboardViewModel(walletApi, agentRepository, fundingApi, fluidStaking, chatApi, userDataStore, analytics);
  }
}
