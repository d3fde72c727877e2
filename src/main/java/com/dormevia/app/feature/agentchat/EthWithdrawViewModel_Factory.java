/*
 * Builds EthWithdrawViewModel for Dagger from one stored EthStakingService provider. get asks the
 * provider for a service on every call and hands it to newInstance. create and the public
 * constructor both wrap the provider, and newInstance can be called directly with a service.
 */
package com.dormevia.app.feature.agentchat;

import com.dormevia.app.core.wallet.EthStakingService;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class EthWithdrawViewModel_Factory implements Factory<EthWithdrawViewModel> {
  private final Provider<EthStakingService> ethStakingProvider;

  public EthWithdrawViewModel_Factory(Provider<EthStakingService> ethStakingProvider) {
    this.ethStakingProvider = ethStakingProvider;
  }

  @Override
  public EthWithdrawViewModel get() {
    return newInstance(ethStakingProvider.get());
  }

  public static EthWithdrawViewModel_Factory create(
      Provider<EthStakingService> ethStakingProvider) {
    return new EthWithdrawViewModel_Factory(ethStakingProvider);
  }

  public static EthWithdrawViewModel newInstance(EthStakingService ethStakingService) {
    return new EthWithdrawViewModel(ethStakingService);
  }
}
