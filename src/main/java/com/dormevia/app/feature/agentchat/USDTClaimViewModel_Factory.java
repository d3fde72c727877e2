/*
 * Builds USDTClaimViewModel objects for Dagger, pulling the InvestmentApi from its provider only
 * when get() runs.
 */
package com.dormevia.app.feature.agentchat;

import com.dormevia.app.core.network.InvestmentApi;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class USDTClaimViewModel_Factory implements Factory<USDTClaimViewModel> {
  private final Provider<InvestmentApi> investmentApiProvider;

  public USDTClaimViewModel_Factory(Provider<InvestmentApi> investmentApiProvider) {
    this.investmentApiProvider = investmentApiProvider;
  }

  @Override
  public USDTClaimViewModel get() {
    // Each get() builds a new view model and asks the provider again; whether the InvestmentApi is
    // shared depends on its own binding.
    return newInstance(investmentApiProvider.get());
  }

  public static USDTClaimViewModel_Factory create(Provider<InvestmentApi> investmentApiProvider) {
    return new USDTClaimViewModel_Factory(investmentApiProvider);
  }

  public static USDTClaimViewModel newInstance(InvestmentApi investmentApi) {
    return new USDTClaimViewModel(investmentApi);
  }
}
