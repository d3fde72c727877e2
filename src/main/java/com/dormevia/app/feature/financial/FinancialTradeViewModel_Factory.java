/*
 * Supplies FinancialTradeViewModel objects to Dagger: the constructor or create keeps a
 * FinancialSwapService provider, and get resolves it and passes the service on to newInstance.
 */
package com.dormevia.app.feature.financial;

import com.dormevia.app.core.wallet.FinancialSwapService;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class FinancialTradeViewModel_Factory implements Factory<FinancialTradeViewModel> {
  private final Provider<FinancialSwapService> swapServiceProvider;

  public FinancialTradeViewModel_Factory(Provider<FinancialSwapService> swapServiceProvider) {
    this.swapServiceProvider = swapServiceProvider;
  }

  @Override
  public FinancialTradeViewModel get() {
    // The provider is resolved anew on each get, so every call builds a separate view model;
    // whether the same service comes back depends on the provider's scope.
    return newInstance(swapServiceProvider.get());
  }

  public static FinancialTradeViewModel_Factory create(
      Provider<FinancialSwapService> swapServiceProvider) {
    return new FinancialTradeViewModel_Factory(swapServiceProvider);
  }

  public static FinancialTradeViewModel newInstance(FinancialSwapService swapService) {
    return new FinancialTradeViewModel(swapService);
  }
}
