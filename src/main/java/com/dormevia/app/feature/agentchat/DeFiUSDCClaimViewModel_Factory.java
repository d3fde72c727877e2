/*
 * Builds DeFiUSDCClaimViewModel for Dagger from one FluidStakingService provider, which the
 * factory keeps for its whole lifetime. get asks that provider for a service on each call and
 * hands it to newInstance. create and the public constructor are equivalent ways to wrap the
 * provider. DeFiUSDCWithdrawViewModel_Factory takes the same service type.
 */
package com.dormevia.app.feature.agentchat;

import com.dormevia.app.core.wallet.FluidStakingService;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class DeFiUSDCClaimViewModel_Factory implements Factory<DeFiUSDCClaimViewModel> {
  private final Provider<FluidStakingService> fluidStakingProvider;

  public DeFiUSDCClaimViewModel_Factory(Provider<FluidStakingService> fluidStakingProvider) {
    this.fluidStakingProvider = fluidStakingProvider;
  }

  @Override
  public DeFiUSDCClaimViewModel get() {
    return newInstance(fluidStakingProvider.get());
  }

  public static DeFiUSDCClaimViewModel_Factory create(
      Provider<FluidStakingService> fluidStakingProvider) {
    return new DeFiUSDCClaimViewModel_Factory(fluidStakingProvider);
  }

  public static DeFiUSDCClaimViewModel newInstance(FluidStakingService fluidStakingService) {
    return new DeFiUSDCClaimViewModel(fluidStakingService);
  }
}
