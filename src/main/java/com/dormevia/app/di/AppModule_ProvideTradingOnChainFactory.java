/*
 * Builds TradingAgentOnChainService for Dagger from an EVMRPCClient and an
 * EVMWalletTransactionService, reading both from providers and passing them to
 * AppModule.INSTANCE.provideTradingOnChain.
 */
package com.dormevia.app.di;

import com.dormevia.app.core.wallet.EVMRPCClient;
import com.dormevia.app.core.wallet.EVMWalletTransactionService;
import com.dormevia.app.core.wallet.TradingAgentOnChainService;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class AppModule_ProvideTradingOnChainFactory implements Factory<TradingAgentOnChainService> {
  private final Provider<EVMRPCClient> rpcProvider;

  /**
   * Held as a provider like rpcProvider, so neither dependency is resolved until get() runs.
   */
  private final Provider<EVMWalletTransactionService> txProvider;

  public AppModule_ProvideTradingOnChainFactory(Provider<EVMRPCClient> rpcProvider,
      Provider<EVMWalletTransactionService> txProvider) {
    this.rpcProvider = rpcProvider;
    this.txProvider = txProvider;
  }

  @Override
  public TradingAgentOnChainService get() {
    // The RPC client is requested first, then the transaction service; if either provider throws,
    // the module is never called.
    return provideTradingOnChain(rpcProvider.get(), txProvider.get());
  }

  public static AppModule_ProvideTradingOnChainFactory create(Provider<EVMRPCClient> rpcProvider,
      Provider<EVMWalletTransactionService> txProvider) {
    return new AppModule_ProvideTradingOnChainFactory(rpcProvider, txProvider);
  }

  public static TradingAgentOnChainService provideTradingOnChain(EVMRPCClient rpc,
      EVMWalletTransactionService tx) {
    // Null from the module raises NullPointerException.
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideTradingOnChain(rpc, tx));
  }
}
