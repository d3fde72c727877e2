/*
 * Builds BLUAIStakingService from an EVMRPCClient provider and an EVMWalletTransactionService
 * provider. get resolves the RPC client first, then the transaction service, and passes both to
 * newInstance, which calls the constructor. EVMWalletTransactionService_Factory also takes an RPC
 * client, so one get may request an RPC client twice unless that binding is scoped.
 */
package com.dormevia.app.core.wallet;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class BLUAIStakingService_Factory implements Factory<BLUAIStakingService> {
  private final Provider<EVMRPCClient> rpcProvider;

  private final Provider<EVMWalletTransactionService> txProvider;

  public BLUAIStakingService_Factory(Provider<EVMRPCClient> rpcProvider,
      Provider<EVMWalletTransactionService> txProvider) {
    this.rpcProvider = rpcProvider;
    this.txProvider = txProvider;
  }

  @Override
  public BLUAIStakingService get() {
    return newInstance(rpcProvider.get(), txProvider.get());
  }

  public static BLUAIStakingService_Factory create(Provider<EVMRPCClient> rpcProvider,
      Provider<EVMWalletTransactionService> txProvider) {
    return new BLUAIStakingService_Factory(rpcProvider, txProvider);
  }

  public static BLUAIStakingService newInstance(EVMRPCClient rpc,
      EVMWalletTransactionService tx) {
    return new BLUAIStakingService(rpc, tx);
  }
}
