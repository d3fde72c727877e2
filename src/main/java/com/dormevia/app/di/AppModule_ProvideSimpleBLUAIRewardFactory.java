/*
 * Assembles a SimpleBLUAIRewardService for Dagger from two dependencies, an EVMRPCClient and an
 * EVMWalletTransactionService, each read from its own provider and passed to
 * AppModule.INSTANCE.provideSimpleBLUAIReward.
 */
package com.dormevia.app.di;

import com.dormevia.app.core.wallet.EVMRPCClient;
import com.dormevia.app.core.wallet.EVMWalletTransactionService;
import com.dormevia.app.core.wallet.SimpleBLUAIRewardService;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class AppModule_ProvideSimpleBLUAIRewardFactory implements Factory<SimpleBLUAIRewardService> {
  private final Provider<EVMRPCClient> rpcProvider;

  private final Provider<EVMWalletTransactionService> txProvider;

  public AppModule_ProvideSimpleBLUAIRewardFactory(Provider<EVMRPCClient> rpcProvider,
      Provider<EVMWalletTransactionService> txProvider) {
    this.rpcProvider = rpcProvider;
    this.txProvider = txProvider;
  }

  @Override
  public SimpleBLUAIRewardService get() {
    // Java evaluates arguments left to right, so the RPC client is obtained before the transaction
    // service, and a provider that throws stops the call before the module runs.
    return provideSimpleBLUAIReward(rpcProvider.get(), txProvider.get());
  }

  public static AppModule_ProvideSimpleBLUAIRewardFactory create(
      Provider<EVMRPCClient> rpcProvider, Provider<EVMWalletTransactionService> txProvider) {
    return new AppModule_ProvideSimpleBLUAIRewardFactory(rpcProvider, txProvider);
  }

  public static SimpleBLUAIRewardService provideSimpleBLUAIReward(EVMRPCClient rpc,
      EVMWalletTransactionService tx) {
    // NullPointerException is thrown if the module returns null.
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideSimpleBLUAIReward(rpc, tx));
  }
}
