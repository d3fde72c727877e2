/*
 * Supplies FinancialViewModel objects to Dagger from eight dependency providers covering wallet,
 * rewards, prices, agents, funding, nodes, stored user data and analytics. The constructor or
 * create stores the providers; get resolves each one and passes the results to newInstance, which
 * calls the view model constructor with them in the same order.
 */
package com.dormevia.app.feature.financial;

import com.dormevia.app.core.agents.AgentRepository;
import com.dormevia.app.core.analytics.AnalyticsTracker;
import com.dormevia.app.core.network.TokenPriceService;
import com.dormevia.app.core.network.TradingAgentFundingApi;
import com.dormevia.app.core.network.WalletApi;
import com.dormevia.app.core.state.UserDataStore;
import com.dormevia.app.core.wallet.SimpleBLUAIRewardService;
import com.dormevia.app.data.repository.NodeRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class FinancialViewModel_Factory implements Factory<FinancialViewModel> {
  private final Provider<WalletApi> walletApiProvider;

  /**
   * Typed as SimpleBLUAIRewardService despite its name; it fills the second constructor argument.
   */
  private final Provider<SimpleBLUAIRewardService> claimServiceProvider;

  private final Provider<TokenPriceService> tokenPriceServiceProvider;

  private final Provider<AgentRepository> agentRepositoryProvider;

  private final Provider<TradingAgentFundingApi> fundingApiProvider;

  private final Provider<NodeRepository> nodeRepositoryProvider;

  private final Provider<UserDataStore> userDataStoreProvider;

  private final Provider<AnalyticsTracker> analyticsProvider;

  /**
   * Parameter order here, in create and in newInstance follows FinancialViewModel's constructor;
   * because all eight types differ, a misplaced argument fails to compile rather than being
   * silently swapped.
   */
  public FinancialViewModel_Factory(Provider<WalletApi> walletApiProvider,
      Provider<SimpleBLUAIRewardService> claimServiceProvider,
      Provider<TokenPriceService> tokenPriceServiceProvider,
      Provider<AgentRepository> agentRepositoryProvider,
      Provider<TradingAgentFundingApi> fundingApiProvider,
      Provider<NodeRepository> nodeRepositoryProvider,
      Provider<UserDataStore> userDataStoreProvider,
      Provider<AnalyticsTracker> analyticsProvider) {
    this.walletApiProvider = walletApiProvider;
    this.claimServiceProvider = claimServiceProvider;
    this.tokenPriceServiceProvider = tokenPriceServiceProvider;
    this.agentRepositoryProvider = agentRepositoryProvider;
    this.fundingApiProvider = fundingApiProvider;
    this.nodeRepositoryProvider = nodeRepositoryProvider;
    this.userDataStoreProvider = userDataStoreProvider;
    this.analyticsProvider = analyticsProvider;
  }

  @Override
  public FinancialViewModel get() {
    // Java evaluates the eight provider calls left to right, so if one throws, the later providers
    // are never asked and no view model is built; each successful call yields a fresh instance.
    return newInstance(walletApiProvider.get(), claimServiceProvider.get(), tokenPriceServiceProvider.get(), agentRepositoryProvider.get(), fundingApiProvider.get(), nodeRepositoryProvider.get(), userDataStoreProvider.get(), analyticsProvider.get());
  }

  /**
   * Forwards to the constructor, so each call returns a new factory rather than a shared one.
   */
  public static FinancialViewModel_Factory create(Provider<WalletApi> walletApiProvider,
      Provider<SimpleBLUAIRewardService> claimServiceProvider,
      Provider<TokenPriceService> tokenPriceServiceProvider,
      Provider<AgentRepository> agentRepositoryProvider,
      Provider<TradingAgentFundingApi> fundingApiProvider,
      Provider<NodeRepository> nodeRepositoryProvider,
      Provider<UserDataStore> userDataStoreProvider, Provider<AnalyticsTracker> analyticsProvider) {
    return new FinancialViewModel_Factory(walletApiProvider, claimServiceProvider, tokenPriceServiceProvider, agentRepositoryProvider, fundingApiProvider, nodeRepositoryProvider, userDataStoreProvider, analyticsProvider);
  }

  /**
   * Builds the view model from dependencies that are already resolved, without touching any
   * provider; get reaches it only after all eight providers have returned.
   */
  public static FinancialViewModel newInstance(WalletApi walletApi,
      SimpleBLUAIRewardService claimService, TokenPriceService tokenPriceService,
      AgentRepository agentRepository, TradingAgentFundingApi fundingApi,
      NodeRepository nodeRepository, UserDataStore userDataStore, AnalyticsTracker analytics) {
    return new FinancialViewModel(walletApi, claimService, tokenPriceService, agentRepository, fundingApi, nodeRepository, userDataStore, analytics);
  }
}
