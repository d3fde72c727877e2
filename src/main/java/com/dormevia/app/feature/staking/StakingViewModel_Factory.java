/*
 * Builds StakingViewModel for Dagger from seven providers: the staking and wallet APIs, a swap
 * service, two staking services, the EVM transaction service and analytics. The factory stores the
 * providers when it is created; each get resolves all seven and hands them to newInstance, the
 * only place that calls the constructor.
 */
package com.dormevia.app.feature.staking;

import com.dormevia.app.core.analytics.AnalyticsTracker;
import com.dormevia.app.core.network.StakingApi;
import com.dormevia.app.core.network.WalletApi;
import com.dormevia.app.core.wallet.BLUAIStakingService;
import com.dormevia.app.core.wallet.BLUPStakingService;
import com.dormevia.app.core.wallet.EVMWalletTransactionService;
import com.dormevia.app.core.wallet.FinancialSwapService;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class StakingViewModel_Factory implements Factory<StakingViewModel> {
  /**
   * All seven providers are final and set once in the constructor, so one factory always draws
   * from the same sources.
   */
  private final Provider<StakingApi> stakingApiProvider;

  private final Provider<FinancialSwapService> swapServiceProvider;

  private final Provider<BLUAIStakingService> bluaiStakingProvider;

  private final Provider<BLUPStakingService> blupStakingProvider;

  private final Provider<EVMWalletTransactionService> txServiceProvider;

  private final Provider<WalletApi> walletApiProvider;

  private final Provider<AnalyticsTracker> analyticsProvider;

  public StakingViewModel_Factory(Provider<StakingApi> stakingApiProvider,
      Provider<FinancialSwapService> swapServiceProvider,
      Provider<BLUAIStakingService> bluaiStakingProvider,
      Provider<BLUPStakingService> blupStakingProvider,
      Provider<EVMWalletTransactionService> txServiceProvider,
      Provider<WalletApi> walletApiProvider, Provider<AnalyticsTracker> analyticsProvider) {
    this.stakingApiProvider = stakingApiProvider;
    this.swapServiceProvider = swapServiceProvider;
    this.bluaiStakingProvider = bluaiStakingProvider;
    this.blupStakingProvider = blupStakingProvider;
    this.txServiceProvider = txServiceProvider;
    this.walletApiProvider = walletApiProvider;
    this.analyticsProvider = analyticsProvider;
  }

  /**
   * Asks each provider in the constructor's argument order and builds a new view model on every
   * call. A provider that throws stops the build, so no partly built StakingViewModel is returned.
   */
  @Override
  public StakingViewModel get() {
    return newInstance(stakingApiProvider.get(), swapServiceProvider.get(), bluaiStakingProvider.get(), blupStakingProvider.get(), txServiceProvider.get(), walletApiProvider.get(), analyticsProvider.get());
  }

  /**
   * Static entry point that only wraps the given providers. It does not resolve them, so no
   * dependency is created until get runs.
   */
  public static StakingViewModel_Factory create(Provider<StakingApi> stakingApiProvider,
      Provider<FinancialSwapService> swapServiceProvider,
      Provider<BLUAIStakingService> bluaiStakingProvider,
      Provider<BLUPStakingService> blupStakingProvider,
      Provider<EVMWalletTransactionService> txServiceProvider,
      Provider<WalletApi> walletApiProvider, Provider<AnalyticsTracker> analyticsProvider) {
    return new StakingViewModel_Factory(stakingApiProvider, swapServiceProvider, bluaiStakingProvider, blupStakingProvider, txServiceProvider, walletApiProvider, analyticsProvider);
  }

  /**
   * Builds the view model from dependencies the caller already holds. The two staking services
   * come third and fourth, and two adjacent arguments of the same type would compile if swapped,
   * so keep this order in step with the constructor.
   */
  public static StakingViewModel newInstance(StakingApi stakingApi,
      FinancialSwapService swapService, BLUAIStakingService bluaiStaking,
      BLUPStakingService blupStaking, EVMWalletTransactionService txService, WalletApi walletApi,
      AnalyticsTracker analytics) {
    return new StakingViewModel(stakingApi, swapService, bluaiStaking, blupStaking, txService, walletApi, analytics);
  }
}
