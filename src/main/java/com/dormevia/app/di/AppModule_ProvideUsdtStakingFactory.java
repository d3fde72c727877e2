/*
 * Provides USDTStakingService for Dagger: get() resolves an EVMRPCClient and an
 * EVMWalletTransactionService from the stored providers and passes both to
 * AppModule.INSTANCE.provideUsdtStaking.
 */
package com.dormevia.app.di;

import com.dormevia.app.core.wallet.EVMRPCClient;
import com.dormevia.app.core.wallet.EVMWalletTransactionService;
import com.dormevia.app.core.wallet.USDTStakingService;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class AppModule_ProvideUsdtStakingFactory implements Factory<USDTStakingService> {
  private final Provider<EVMRPCClient> rpcProvider;

  private final Provider<EVMWalletTransactionService> txProvider;

  public AppModule_ProvideUsdtStakingFactory(Provider<EVMRPCClient> rpcProvider,
      Provider<EVMWalletTransactionService> txProvider) {
    this.rpcProvider = rpcProvider;
    this.txProvider = txProvider;
  }

  @Override
  public USDTStakingService get() {
    // Arguments resolve left to right, RPC client before transaction service, and both are fetched
    // anew on every call.
    return provideUsdtStaking(rpcProvider.get(), txProvider.get());
  }

  public static AppModule_ProvideUsdtStakingFactory create(Provider<EVMRPCClient> rpcProvider,
      Provider<EVMWalletTransactionService> txProvider) {
    return new AppModule_ProvideUsdtStakingFactory(rpcProvider, txProvider);
  }

  /**
   * Static path for callers that already hold both dependencies; a null result from the module
   * throws NullPointerException.
   */
  public static USDTStakingService provideUsdtStaking(EVMRPCClient rpc,
      EVMWalletTransactionService tx) {
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideUsdtStaking(rpc, tx));
  }
}
