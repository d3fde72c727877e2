/*
 * Builds a WalletSigningSession for Dagger from a Preferences DataStore and a
 * WalletConnectManager, each read from its provider and handed to
 * AppModule.INSTANCE.provideWalletSigningSession. The manager comes through its own provider, so a
 * session gets whatever manager that provider returns at the time of the call.
 */
package com.dormevia.app.di;

import androidx.datastore.core.DataStore;
import androidx.datastore.preferences.core.Preferences;

import com.dormevia.app.core.wallet.WalletConnectManager;
import com.dormevia.app.core.wallet.WalletSigningSession;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class AppModule_ProvideWalletSigningSessionFactory implements Factory<WalletSigningSession> {
  private final Provider<DataStore<Preferences>> dataStoreProvider;

  /**
   * Provider of the WalletConnectManager passed as the session's second argument.
   */
  private final Provider<WalletConnectManager> wallectConnectManagerProvider;

  public AppModule_ProvideWalletSigningSessionFactory(
      Provider<DataStore<Preferences>> dataStoreProvider,
      Provider<WalletConnectManager> wallectConnectManagerProvider) {
    this.dataStoreProvider = dataStoreProvider;
    this.wallectConnectManagerProvider = wallectConnectManagerProvider;
  }

  @Override
  public WalletSigningSession get() {
    // The DataStore is fetched before the manager, as arguments evaluate left to right.
    return provideWalletSigningSession(dataStoreProvider.get(), wallectConnectManagerProvider.get());
  }

  public static AppModule_ProvideWalletSigningSessionFactory create(
      Provider<DataStore<Preferences>> dataStoreProvider,
      Provider<WalletConnectManager> wallectConnectManagerProvider) {
    return new AppModule_ProvideWalletSigningSessionFactory(dataStoreProvider, wallectConnectManagerProvider);
  }

  public static WalletSigningSession provideWalletSigningSession(DataStore<Preferences> dataStore,
      WalletConnectManager wc) {
    // A null session from the module throws NullPointerException.
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideWalletSigningSession(dataStore, wc));
  }
}
