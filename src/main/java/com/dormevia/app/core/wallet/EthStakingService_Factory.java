/*
 * Builds EthStakingService from an EVMRPCClient, an EVMWalletTransactionService and an HttpClient,
 * which get resolves in that order and passes to newInstance, the constructor call. create wraps
 * the three providers. It is the only wallet factory here that takes the HttpClient, the same type
 * ScoreDetailRepository_Factory uses.
 */
package com.dormevia.app.core.wallet;

import com.dormevia.app.core.network.HttpClient;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class EthStakingService_Factory implements Factory<EthStakingService> {
  private final Provider<EVMRPCClient> rpcProvider;

  private final Provider<EVMWalletTransactionService> txProvider;

  private final Provider<HttpClient> httpProvider;

  public EthStakingService_Factory(Provider<EVMRPCClient> rpcProvider,
      Provider<EVMWalletTransactionService> txProvider, Provider<HttpClient> httpProvider) {
    this.rpcProvider = rpcProvider;
    this.txProvider = txProvider;
    this.httpProvider = httpProvider;
  }

  @Override
  public EthStakingService get() {
    return newInstance(rpcProvider.get(), txProvider.get(), httpProvider.get());
  }

  public static EthStakingService_Factory create(Provider<EVMRPCClient> rpcProvider,
      Provider<EVMWalletTransactionService> txProvider, Provider<HttpClient> httpProvider) {
    return new EthStakingService_Factory(rpcProvider, txProvider, httpProvider);
  }

  public static EthStakingService newInstance(EVMRPCClient rpc, EVMWalletTransactionService tx,
      HttpClient http) {
    return new EthStakingService(rpc, tx, http);
  }
}
