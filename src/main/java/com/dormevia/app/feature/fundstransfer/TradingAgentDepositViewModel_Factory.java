/*
 * Builds TradingAgentDepositViewModel for Dagger from four providers: funding API, on-chain
 * service, analytics tracker and app state. get() resolves each provider in constructor order and
 * passes the values to newInstance, the single call site of the constructor here, while create()
 * only stores the providers so nothing is resolved until get() runs.
 */
package com.dormevia.app.feature.fundstransfer;

import com.dormevia.app.core.analytics.AnalyticsTracker;
import com.dormevia.app.core.network.TradingAgentFundingApi;
import com.dormevia.app.core.state.AppState;
import com.dormevia.app.core.wallet.TradingAgentOnChainService;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class TradingAgentDepositViewModel_Factory implements Factory<TradingAgentDepositViewModel> {
  private final Provider<TradingAgentFundingApi> fundingApiProvider;

  private final Provider<TradingAgentOnChainService> onChainProvider;

  private final Provider<AnalyticsTracker> analyticsProvider;

  private final Provider<AppState> appStateProvider;

  public TradingAgentDepositViewModel_Factory(
      Provider<TradingAgentFundingApi> fundingApiProvider,
      Provider<TradingAgentOnChainService> onChainProvider,
      Provider<AnalyticsTracker> analyticsProvider, Provider<AppState> appStateProvider) {
    this.fundingApiProvider = fundingApiProvider;
    this.onChainProvider = onChainProvider;
    this.analyticsProvider = analyticsProvider;
    this.appStateProvider = appStateProvider;
  }

  @Override
  public TradingAgentDepositViewModel get() {
    // Providers are queried on every call, so each ViewModel receives whatever dependency the
    // provider's scope dictates.
    return newInstance(fundingApiProvider.get(), onChainProvider.get(), analyticsProvider.get(), appStateProvider.get());
  }

  public static TradingAgentDepositViewModel_Factory create(
      Provider<TradingAgentFundingApi> fundingApiProvider,
      Provider<TradingAgentOnChainService> onChainProvider,
      Provider<AnalyticsTracker> analyticsProvider, Provider<AppState> appStateProvider) {
    return new TradingAgentDepositViewModel_Factory(fundingApiProvider, onChainProvider, analyticsProvider, appStateProvider);
  }

  public static TradingAgentDepositViewModel newInstance(TradingAgentFundingApi fundingApi,
      TradingAgentOnChainService onChain, AnalyticsTracker analytics, AppState appState) {
    // Arguments flow through unchanged; a change to the constructor's parameter list must be
    // mirrored here, in get() and in create().
    return new TradingAgentDepositViewModel(fundingApi, onChain, analytics, appState);
  }
}
