/*
 * Builds EVMWalletTransactionService, the transaction service handed to the staking, swap, deposit
 * and ticker-payment factories in this package. get resolves the RPC client, secure wallet
 * storage, WalletConnect manager and signing session in that order. It passes them to newInstance,
 * which calls the constructor with the same argument order; create only wraps the four providers.
 */
package com.dormevia.app.core.wallet;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class EVMWalletTransactionService_Factory implements Factory<EVMWalletTransactionService> {
  private final Provider<EVMRPCClient> rpcProvider;

  private final Provider<SecureWalletStorage> walletStorageProvider;

  private final Provider<WalletConnectManager> walletConnectProvider;

  private final Provider<WalletSigningSession> signingSessionProvider;

  public EVMWalletTransactionService_Factory(Provider<EVMRPCClient> rpcProvider,
      Provider<SecureWalletStorage> walletStorageProvider,
      Provider<WalletConnectManager> walletConnectProvider,
      Provider<WalletSigningSession> signingSessionProvider) {
    this.rpcProvider = rpcProvider;
    this.walletStorageProvider = walletStorageProvider;
    this.walletConnectProvider = walletConnectProvider;
    this.signingSessionProvider = signingSessionProvider;
  }

  @Override
  public EVMWalletTransactionService get() {
    // Resolution runs left to right, so a provider that throws stops the later ones from being
    // asked. With an unscoped storage binding, this builds a SecureWalletStorage separate from the
    // one LocalWalletSigner receives.
    return newInstance(rpcProvider.get(), walletStorageProvider.get(), walletConnectProvider.get(), signingSessionProvider.get());
  }

  public static EVMWalletTransactionService_Factory create(Provider<EVMRPCClient> rpcProvider,
      Provider<SecureWalletStorage> walletStorageProvider,
      Provider<WalletConnectManager> walletConnectProvider,
      Provider<WalletSigningSession> signingSessionProvider) {
    return new EVMWalletTransactionService_Factory(rpcProvider, walletStorageProvider, walletConnectProvider, signingSessionProvider);
  }

  public static EVMWalletTransactionService newInstance(EVMRPCClient rpc,
      SecureWalletStorage walletStorage, WalletConnectManager walletConnect,
      WalletSigningSession signingSession) {
    return new EVMWalletTransactionService(rpc, walletStorage, walletConnect, signingSession);
  }
}
