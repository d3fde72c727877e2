/*
 * Builds FinancialSwapService from an EVMRPCClient provider and an EVMWalletTransactionService
 * provider. get resolves the RPC client, then the transaction service, and passes both to
 * newInstance, which calls the constructor. Every get yields a new swap service, and the RPC
 * client is shared with the transaction service only if its binding is scoped.
 */
package com.dormevia.app.core.wallet;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class FinancialSwapService_Factory implements Factory<FinancialSwapService> {
  private final Provider<EVMRPCClient> rpcProvider;

  private final Provider<EVMWalletTransactionService> txProvider;

  public FinancialSwapService_Factory(Provider<EVMRPCClient> rpcProvider,
      Provider<EVMWalletTransactionService> txProvider) {
    this.rpcProvider = rpcProvider;
    this.txProvider = txProvider;
  }

  @Override
  public FinancialSwapService get() {
    return newInstance(rpcProvider.get(), txProvider.get());
  }

  public static FinancialSwapService_Factory create(Provider<EVMRPCClient> rpcProvider,
      Provider<EVMWalletTransactionService> txProvider) {
    return new FinancialSwapService_Factory(rpcProvider, txProvider);
  }

  public static FinancialSwapService newInstance(EVMRPCClient rpc, EVMWalletTransactionService tx) {
    return new FinancialSwapService(rpc, tx);
  }
}
