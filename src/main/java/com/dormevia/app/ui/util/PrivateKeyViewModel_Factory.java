/*
 * Builds PrivateKeyViewModel instances for Dagger: the factory keeps two providers, and each get()
 * pulls a LocalWalletSigner and an EVMWalletTransactionService from them and hands both to
 * newInstance, which calls the view model's constructor.
 */
package com.dormevia.app.ui.util;

import com.dormevia.app.core.wallet.EVMWalletTransactionService;
import com.dormevia.app.core.wallet.LocalWalletSigner;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class PrivateKeyViewModel_Factory implements Factory<PrivateKeyViewModel> {
  private final Provider<LocalWalletSigner> signerProvider;

  private final Provider<EVMWalletTransactionService> txServiceProvider;

  public PrivateKeyViewModel_Factory(Provider<LocalWalletSigner> signerProvider,
      Provider<EVMWalletTransactionService> txServiceProvider) {
    this.signerProvider = signerProvider;
    this.txServiceProvider = txServiceProvider;
  }

  @Override
  public PrivateKeyViewModel get() {
    // The providers are queried on every call, so whether each view model shares its signer and
    // service depends on how those are bound, not on this factory.
    return newInstance(signerProvider.get(), txServiceProvider.get());
  }

  public static PrivateKeyViewModel_Factory create(Provider<LocalWalletSigner> signerProvider,
      Provider<EVMWalletTransactionService> txServiceProvider) {
    return new PrivateKeyViewModel_Factory(signerProvider, txServiceProvider);
  }

  public static PrivateKeyViewModel newInstance(LocalWalletSigner signer,
      EVMWalletTransactionService txService) {
    return new PrivateKeyViewModel(signer, txService);
  }
}
