/*
 * Supplies BLUAITradeViewModel objects to Dagger: the constructor or create stores a
 * FinancialSwapService provider, and get resolves that provider and hands the service to
 * newInstance.
 */
package com.dormevia.app.feature.financial;

import com.dormevia.app.core.wallet.FinancialSwapService;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class BLUAITradeViewModel_Factory implements Factory<BLUAITradeViewModel> {
  private final Provider<FinancialSwapService> swapServiceProvider;

  public BLUAITradeViewModel_Factory(Provider<FinancialSwapService> swapServiceProvider) {
    this.swapServiceProvider = swapServiceProvider;
  }

  @Override
  public BLUAITradeViewModel get() {
    // The provider is asked again on every call, so each get builds a separate view model; whether
    // the service instance is shared depends on that provider's scope.
    return newInstance(swapServiceProvider.get());
  }

  public static BLUAITradeViewModel_Factory create(
      Provider<FinancialSwapService> swapServiceProvider) {
    return new BLUAITradeViewModel_Factory(swapServiceProvider);
  }

  public static BLUAITradeViewModel newInstance(FinancialSwapService swapService) {
    return new BLUAITradeViewModel(swapService);
  }
}
