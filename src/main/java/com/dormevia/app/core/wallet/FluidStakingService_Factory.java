/*
 * Builds FluidStakingService from an OkHttpClient, an EVMRPCClient and an
 * EVMWalletTransactionService, which get resolves in that order and passes to newInstance, the
 * constructor call. Unlike the other staking factories, it takes OkHttpClient directly as well as
 * through the RPC client, whose factory also needs one. So a single get can ask the OkHttpClient
 * provider more than once unless it is scoped.
 */
package com.dormevia.app.core.wallet;

import dagger.internal.Factory;
import dagger.internal.Provider;

import okhttp3.OkHttpClient;

public final class FluidStakingService_Factory implements Factory<FluidStakingService> {
  private final Provider<OkHttpClient> okHttpProvider;

  private final Provider<EVMRPCClient> rpcProvider;

  private final Provider<EVMWalletTransactionService> txProvider;

  public FluidStakingService_Factory(Provider<OkHttpClient> okHttpProvider,
      Provider<EVMRPCClient> rpcProvider, Provider<EVMWalletTransactionService> txProvider) {
    this.okHttpProvider = okHttpProvider;
    this.rpcProvider = rpcProvider;
    this.txProvider = txProvider;
  }

  @Override
  public FluidStakingService get() {
    return newInstance(okHttpProvider.get(), rpcProvider.get(), txProvider.get());
  }

  public static FluidStakingService_Factory create(Provider<OkHttpClient> okHttpProvider,
      Provider<EVMRPCClient> rpcProvider, Provider<EVMWalletTransactionService> txProvider) {
    return new FluidStakingService_Factory(okHttpProvider, rpcProvider, txProvider);
  }

  public static FluidStakingService newInstance(OkHttpClient okHttp, EVMRPCClient rpc,
      EVMWalletTransactionService tx) {
    return new FluidStakingService(okHttp, rpc, tx);
  }
}
