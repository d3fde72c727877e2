/*
 * Builds USDTStakingViewModel objects for Dagger, with the USDTStakingService taken from an
 * injected provider; the factory keeps the provider, not the service itself.
 */
package com.dormevia.app.feature.agentchat;

import com.dormevia.app.core.wallet.USDTStakingService;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class USDTStakingViewModel_Factory implements Factory<USDTStakingViewModel> {
  private final Provider<USDTStakingService> stakingServiceProvider;

  public USDTStakingViewModel_Factory(Provider<USDTStakingService> stakingServiceProvider) {
    this.stakingServiceProvider = stakingServiceProvider;
  }

  @Override
  public USDTStakingViewModel get() {
    // Every get() asks the provider again and constructs a new view model; if the provider throws,
    // no view model is created.
    return newInstance(stakingServiceProvider.get());
  }

  public static USDTStakingViewModel_Factory create(
      Provider<USDTStakingService> stakingServiceProvider) {
    return new USDTStakingViewModel_Factory(stakingServiceProvider);
  }

  public static USDTStakingViewModel newInstance(USDTStakingService stakingService) {
    return new USDTStakingViewModel(stakingService);
  }
}
