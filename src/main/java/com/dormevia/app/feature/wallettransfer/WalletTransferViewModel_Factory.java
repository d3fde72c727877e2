/*
 * Builds WalletTransferViewModel objects for Dagger: the constructor stores a provider of
 * WalletTransferApi, and get() asks that provider for an API object on every call, then passes it
 * to newInstance, which calls the view model constructor.
 */
package com.dormevia.app.feature.wallettransfer;

import com.dormevia.app.core.network.WalletTransferApi;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class WalletTransferViewModel_Factory implements Factory<WalletTransferViewModel> {
  private final Provider<WalletTransferApi> apiProvider;

  public WalletTransferViewModel_Factory(Provider<WalletTransferApi> apiProvider) {
    this.apiProvider = apiProvider;
  }

  @Override
  public WalletTransferViewModel get() {
    return newInstance(apiProvider.get());
  }

  public static WalletTransferViewModel_Factory create(Provider<WalletTransferApi> apiProvider) {
    return new WalletTransferViewModel_Factory(apiProvider);
  }

  public static WalletTransferViewModel newInstance(WalletTransferApi api) {
    return new WalletTransferViewModel(api);
  }
}
