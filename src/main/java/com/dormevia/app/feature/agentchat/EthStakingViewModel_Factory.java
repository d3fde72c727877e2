/*
 * Builds EthStakingViewModel for Dagger from one EthStakingService provider, the same service type
 * that EthWithdrawViewModel_Factory takes. Each get call fetches a service from the provider and
 * passes it to newInstance. create wraps a provider in a new factory.
 */
package com.dormevia.app.feature.agentchat;

import com.dormevia.app.core.wallet.EthStakingService;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class EthStakingViewModel_Factory implements Factory<EthStakingViewModel> {
  private final Provider<EthStakingService> ethStakingProvider;

  public EthStakingViewModel_Factory(Provider<EthStakingService> ethStakingProvider) {
    this.ethStakingProvider = ethStakingProvider;
  }

  @Override
  public EthStakingViewModel get() {
    return newInstance(ethStakingProvider.get());
  }

  public static EthStakingViewModel_Factory create(
      Provider<EthStakingService> ethStakingProvider) {
    return new EthStakingViewModel_Factory(ethStakingProvider);
  }

  public static EthStakingViewModel newInstance(EthStakingService ethStakingService) {
    return new EthStakingViewModel(ethStakingService);
  }
}
