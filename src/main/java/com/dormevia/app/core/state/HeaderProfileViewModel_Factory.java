/*
 * Builds HeaderProfileViewModel from a WalletApi provider and a UserDataStore provider. get
 * resolves the wallet API first, then the data store, and calls newInstance, which runs the
 * constructor. UserDataStore is also an AppState dependency, so whether both see the same store is
 * decided by that binding's scope, not here.
 */
package com.dormevia.app.core.state;

import com.dormevia.app.core.network.WalletApi;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class HeaderProfileViewModel_Factory implements Factory<HeaderProfileViewModel> {
  private final Provider<WalletApi> walletApiProvider;

  private final Provider<UserDataStore> userDataStoreProvider;

  public HeaderProfileViewModel_Factory(Provider<WalletApi> walletApiProvider,
      Provider<UserDataStore> userDataStoreProvider) {
    this.walletApiProvider = walletApiProvider;
    this.userDataStoreProvider = userDataStoreProvider;
  }

  @Override
  public HeaderProfileViewModel get() {
    return newInstance(walletApiProvider.get(), userDataStoreProvider.get());
  }

  public static HeaderProfileViewModel_Factory create(Provider<WalletApi> walletApiProvider,
      Provider<UserDataStore> userDataStoreProvider) {
    return new HeaderProfileViewModel_Factory(walletApiProvider, userDataStoreProvider);
  }

  public static HeaderProfileViewModel newInstance(WalletApi walletApi,
      UserDataStore userDataStore) {
    return new HeaderProfileViewModel(walletApi, userDataStore);
  }
}
