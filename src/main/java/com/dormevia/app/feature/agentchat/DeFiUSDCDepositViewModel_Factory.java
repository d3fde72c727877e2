/*
 * Builds DeFiUSDCDepositViewModel for Dagger from two stored providers: one for the deposit
 * service and one for the analytics tracker. create wraps the two providers. get reads both
 * providers on every call, and newInstance runs the constructor with the values it receives.
 */
package com.dormevia.app.feature.agentchat;

import com.dormevia.app.core.analytics.AnalyticsTracker;
import com.dormevia.app.core.wallet.DeFiDepositService;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class DeFiUSDCDepositViewModel_Factory implements Factory<DeFiUSDCDepositViewModel> {
  private final Provider<DeFiDepositService> depositServiceProvider;

  private final Provider<AnalyticsTracker> analyticsProvider;

  public DeFiUSDCDepositViewModel_Factory(Provider<DeFiDepositService> depositServiceProvider,
      Provider<AnalyticsTracker> analyticsProvider) {
    this.depositServiceProvider = depositServiceProvider;
    this.analyticsProvider = analyticsProvider;
  }

  @Override
  public DeFiUSDCDepositViewModel get() {
    // The deposit service is read first and passed first. Because newInstance takes two distinct
    // types in this order, swapping the arguments would not compile.
    return newInstance(depositServiceProvider.get(), analyticsProvider.get());
  }

  public static DeFiUSDCDepositViewModel_Factory create(
      Provider<DeFiDepositService> depositServiceProvider,
      Provider<AnalyticsTracker> analyticsProvider) {
    return new DeFiUSDCDepositViewModel_Factory(depositServiceProvider, analyticsProvider);
  }

  public static DeFiUSDCDepositViewModel newInstance(DeFiDepositService depositService,
      AnalyticsTracker analyticsTracker) {
    // newInstance takes already-built dependencies, so callers that own them can build a view
    // model without any provider.
    return new DeFiUSDCDepositViewModel(depositService, analyticsTracker);
  }
}
