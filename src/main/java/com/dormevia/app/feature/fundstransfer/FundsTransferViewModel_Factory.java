/*
 * Builds FundsTransferViewModel instances for Dagger by holding one provider per constructor
 * dependency and resolving them only when asked. get() pulls a value from each of the six
 * providers in the constructor's parameter order and hands them to newInstance, which is the only
 * place here that calls the ViewModel constructor. create() is a static entry that wraps the
 * providers without resolving any of them, so no dependency is built until get() runs.
 */
package com.dormevia.app.feature.fundstransfer;

import com.dormevia.app.core.analytics.AnalyticsTracker;
import com.dormevia.app.core.network.InvestmentApi;
import com.dormevia.app.core.network.TradingAgentFundingApi;
import com.dormevia.app.core.state.AppState;
import com.dormevia.app.core.wallet.DeFiDepositService;
import com.dormevia.app.core.wallet.FluidStakingService;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class FundsTransferViewModel_Factory implements Factory<FundsTransferViewModel> {
  /**
   * The six provider fields are set once in the constructor and never reassigned, so one factory
   * can serve many get() calls.
   */
  private final Provider<TradingAgentFundingApi> fundingApiProvider;

  private final Provider<InvestmentApi> investmentApiProvider;

  private final Provider<DeFiDepositService> deFiDepositProvider;

  private final Provider<FluidStakingService> fluidStakingProvider;

  private final Provider<AnalyticsTracker> analyticsProvider;

  private final Provider<AppState> appStateProvider;

  public FundsTransferViewModel_Factory(Provider<TradingAgentFundingApi> fundingApiProvider,
      Provider<InvestmentApi> investmentApiProvider,
      Provider<DeFiDepositService> deFiDepositProvider,
      Provider<FluidStakingService> fluidStakingProvider,
      Provider<AnalyticsTracker> analyticsProvider, Provider<AppState> appStateProvider) {
    this.fundingApiProvider = fundingApiProvider;
    this.investmentApiProvider = investmentApiProvider;
    this.deFiDepositProvider = deFiDepositProvider;
    this.fluidStakingProvider = fluidStakingProvider;
    this.analyticsProvider = analyticsProvider;
    this.appStateProvider = appStateProvider;
  }

  @Override
  public FundsTransferViewModel get() {
    // Each call queries every provider again; whether that yields a shared or a new dependency
    // depends on the provider's own scope, not on this factory.
    return newInstance(fundingApiProvider.get(), investmentApiProvider.get(), deFiDepositProvider.get(), fluidStakingProvider.get(), analyticsProvider.get(), appStateProvider.get());
  }

  public static FundsTransferViewModel_Factory create(
      Provider<TradingAgentFundingApi> fundingApiProvider,
      Provider<InvestmentApi> investmentApiProvider,
      Provider<DeFiDepositService> deFiDepositProvider,
      Provider<FluidStakingService> fluidStakingProvider,
      Provider<AnalyticsTracker> analyticsProvider, Provider<AppState> appStateProvider) {
    return new FundsTransferViewModel_Factory(fundingApiProvider, investmentApiProvider, deFiDepositProvider, fluidStakingProvider, analyticsProvider, appStateProvider);
  }

  public static FundsTransferViewModel newInstance(TradingAgentFundingApi fundingApi,
      InvestmentApi investmentApi, DeFiDepositService deFiDeposit,
      FluidStakingService fluidStaking, AnalyticsTracker analytics, AppState appState) {
    // Arguments pass straight through in the order they arrive, so reordering the ViewModel
    // constructor's parameters means changing this call and get() together.
    return new FundsTransferViewModel(fundingApi, investmentApi, deFiDeposit, fluidStaking, analytics, appState);
  }
}
