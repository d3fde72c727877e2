/*
 * Builds BLUPStakingService from an EVMRPCClient provider and an EVMWalletTransactionService
 * provider, resolved in that order by get and passed to newInstance, which calls the constructor.
 * The transaction service's own factory also requests an RPC client, so sharing one client between
 * the two depends on the binding's scope.
 */
package com.dormevia.app.core.wallet;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class BLUPStakingService_Factory implements Factory<BLUPStakingService> {
  private final Provider<EVMRPCClient> rpcProvider;

  private final Provider<EVMWalletTransactionService> txProvider;

  public BLUPStakingService_Factory(Provider<EVMRPCClient> rpcProvider,
      Provider<EVMWalletTransactionService> txProvider) {
    this.rpcProvider = rpcProvider;
    this.txProvider = txProvider;
  }

  @Override
  public BLUPStakingService get() {
    return newInstance(rpcProvider.get(), txProvider.get());
  }

  public static BLUPStakingService_Factory create(Provider<EVMRPCClient> rpcProvider,
      Provider<EVMWalletTransactionService> txProvider) {
    return new BLUPStakingService_Factory(rpcProvider, txProvider);
  }

  public static BLUPStakingService newInstance(EVMRPCClient rpc,
      EVMWalletTransactionService tx) {
    return new BLUPStakingService(rpc, tx);
  }
}
