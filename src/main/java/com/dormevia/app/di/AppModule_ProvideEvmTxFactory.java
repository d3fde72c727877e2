package com.dormevia.app.di;

import com.dormevia.app.core.wallet.EVMRPCClient;
import com.dormevia.app.core.wallet.EVMWalletTransactionService;
import com.dormevia.app.core.wallet.SecureWalletStorage;
import com.dormevia.app.core.wallet.WalletConnectManager;
import com.dormevia.app.core.wallet.WalletSigningSession;

import dagger.internal.Preconditions;

public final class AppModule_ProvideEvmTxFactory {
  private AppModule_ProvideEvmTxFactory() {
  }

  public static EVMWalletTransactionService provideEvmTx(EVMRPCClient rpc, SecureWalletStorage secureStorage, WalletConnectManager walletConnect, WalletSigningSession walletSigningSession) {
    // NullPointerException if the module returns null.
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideEvmTx(rpc, secureStorage, walletConnect, walletSigningSession));
  }
}
