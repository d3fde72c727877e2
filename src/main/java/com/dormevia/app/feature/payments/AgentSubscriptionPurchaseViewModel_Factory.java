/*
 * Builds AgentSubscriptionPurchaseViewModel for Dagger from three providers: a subscription API,
 * an EVM wallet transaction service and an analytics tracker. The static create method wraps the
 * providers in a factory, get resolves them, and newInstance passes the resolved objects to the
 * constructor.
 */
package com.dormevia.app.feature.payments;

import com.dormevia.app.core.analytics.AnalyticsTracker;
import com.dormevia.app.core.network.AgentSubscriptionApi;
import com.dormevia.app.core.wallet.EVMWalletTransactionService;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class AgentSubscriptionPurchaseViewModel_Factory implements Factory<AgentSubscriptionPurchaseViewModel> {
  private final Provider<AgentSubscriptionApi> subscriptionApiProvider;

  private final Provider<EVMWalletTransactionService> txServiceProvider;

  private final Provider<AnalyticsTracker> analyticsProvider;

  public AgentSubscriptionPurchaseViewModel_Factory(
      Provider<AgentSubscriptionApi> subscriptionApiProvider,
      Provider<EVMWalletTransactionService> txServiceProvider,
      Provider<AnalyticsTracker> analyticsProvider) {
    this.subscriptionApiProvider = subscriptionApiProvider;
    this.txServiceProvider = txServiceProvider;
    this.analyticsProvider = analyticsProvider;
  }

  /**
   * Resolves all three providers on every call, in the order the constructor takes them, so each
   * call yields a separate view model. A provider that throws stops construction before the
   * constructor runs.
   */
  @Override
  public AgentSubscriptionPurchaseViewModel get() {
    return newInstance(subscriptionApiProvider.get(), txServiceProvider.get(), analyticsProvider.get());
  }

  public static AgentSubscriptionPurchaseViewModel_Factory create(
      Provider<AgentSubscriptionApi> subscriptionApiProvider,
      Provider<EVMWalletTransactionService> txServiceProvider,
      Provider<AnalyticsTracker> analyticsProvider) {
    return new AgentSubscriptionPurchaseViewModel_Factory(subscriptionApiProvider, txServiceProvider, analyticsProvider);
  }

  /**
   * Lets callers that already hold the three dependencies build the view model directly. The
   * arguments must stay in the constructor's order: API, transaction service, analytics.
   */
  public static AgentSubscriptionPurchaseViewModel newInstance(
      AgentSubscriptionApi subscriptionApi, EVMWalletTransactionService txService,
      AnalyticsTracker analytics) {
    return new AgentSubscriptionPurchaseViewModel(subscriptionApi, txService, analytics);
  }
}
