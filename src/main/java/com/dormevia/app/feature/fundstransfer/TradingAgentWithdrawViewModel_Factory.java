/*
 * Builds TradingAgentWithdrawViewModel for Dagger from three providers for the funding API,
 * analytics tracker and app state. get() resolves each in constructor order and forwards them to
 * newInstance; create() just wraps the providers, deferring every resolution to get().
 */
package com.dormevia.app.feature.fundstransfer;

import com.dormevia.app.core.analytics.AnalyticsTracker;
import com.dormevia.app.core.network.TradingAgentFundingApi;
import com.dormevia.app.core.state.AppState;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class TradingAgentWithdrawViewModel_Factory implements Factory<TradingAgentWithdrawViewModel> {
  private final Provider<TradingAgentFundingApi> fundingApiProvider;

  private final Provider<AnalyticsTracker> analyticsProvider;

  private final Provider<AppState> appStateProvider;

  public TradingAgentWithdrawViewModel_Factory(
      Provider<TradingAgentFundingApi> fundingApiProvider,
      Provider<AnalyticsTracker> analyticsProvider, Provider<AppState> appStateProvider) {
    this.fundingApiProvider = fundingApiProvider;
    this.analyticsProvider = analyticsProvider;
    this.appStateProvider = appStateProvider;
  }

  @Override
  public TradingAgentWithdrawViewModel get() {
    // One get() on each provider per ViewModel; any sharing of dependencies comes from the
    // providers' scopes.
    return newInstance(fundingApiProvider.get(), analyticsProvider.get(), appStateProvider.get());
  }

  public static TradingAgentWithdrawViewModel_Factory create(
      Provider<TradingAgentFundingApi> fundingApiProvider,
      Provider<AnalyticsTracker> analyticsProvider, Provider<AppState> appStateProvider) {
    return new TradingAgentWithdrawViewModel_Factory(fundingApiProvider, analyticsProvider, appStateProvider);
  }

  public static TradingAgentWithdrawViewModel newInstance(TradingAgentFundingApi fundingApi,
      AnalyticsTracker analytics, AppState appState) {
    // Sole constructor call here; keep its argument order in step with get() and the constructor
    // signature.
    return new TradingAgentWithdrawViewModel(fundingApi, analytics, appState);
  }
}
