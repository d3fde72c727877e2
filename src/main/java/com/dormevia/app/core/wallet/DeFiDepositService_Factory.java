/*
 * Builds DeFiDepositService from an EVMRPCClient and an EVMWalletTransactionService, which get
 * resolves in that order and passes to newInstance, the constructor call. create only wraps the
 * providers. Every get yields a new deposit service, and the RPC client is shared with the
 * transaction service only if its binding is scoped.
 */
package com.dormevia.app.core.wallet;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class DeFiDepositService_Factory implements Factory<DeFiDepositService> {
  private final Provider<EVMRPCClient> rpcProvider;

  private final Provider<EVMWalletTransactionService> txProvider;

  public DeFiDepositService_Factory(Provider<EVMRPCClient> rpcProvider,
      Provider<EVMWalletTransactionService> txProvider) {
    this.rpcProvider = rpcProvider;
    this.txProvider = txProvider;
  }

  @Override
  public DeFiDepositService get() {
    return newInstance(rpcProvider.get(), txProvider.get());
  }

  public static DeFiDepositService_Factory create(Provider<EVMRPCClient> rpcProvider,
      Provider<EVMWalletTransactionService> txProvider) {
    return new DeFiDepositService_Factory(rpcProvider, txProvider);
  }

  public static DeFiDepositService newInstance(EVMRPCClient rpc,
      EVMWalletTransactionService tx) {
    return new DeFiDepositService(rpc, tx);
  }
}
