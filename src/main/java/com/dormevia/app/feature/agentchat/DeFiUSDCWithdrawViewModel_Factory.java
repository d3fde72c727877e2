/*
 * Builds DeFiUSDCWithdrawViewModel for Dagger from a single FluidStakingService provider, the same
 * service type the claim factory uses. get pulls a service from the provider each time it is
 * called and passes it to newInstance. create is a static alternative to calling the constructor.
 */
package com.dormevia.app.feature.agentchat;

import com.dormevia.app.core.wallet.FluidStakingService;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class DeFiUSDCWithdrawViewModel_Factory implements Factory<DeFiUSDCWithdrawViewModel> {
  private final Provider<FluidStakingService> fluidStakingProvider;

  public DeFiUSDCWithdrawViewModel_Factory(Provider<FluidStakingService> fluidStakingProvider) {
    this.fluidStakingProvider = fluidStakingProvider;
  }

  @Override
  public DeFiUSDCWithdrawViewModel get() {
    return newInstance(fluidStakingProvider.get());
  }

  public static DeFiUSDCWithdrawViewModel_Factory create(
      Provider<FluidStakingService> fluidStakingProvider) {
    return new DeFiUSDCWithdrawViewModel_Factory(fluidStakingProvider);
  }

  public static DeFiUSDCWithdrawViewModel newInstance(FluidStakingService fluidStakingService) {
    return new DeFiUSDCWithdrawViewModel(fluidStakingService);
  }
}
