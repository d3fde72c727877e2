/*
 * Declares two Dagger modules keyed by the WalletTransferViewModel class: BindsModule puts the
 * injected WalletTransferViewModel into a map of ViewModel values, and KeyModule puts the constant
 * true under that same class key in a second map.
 */
package com.dormevia.app.feature.wallettransfer;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class WalletTransferViewModel_HiltModules {
  private WalletTransferViewModel_HiltModules() {
  }

  @dagger.Module
  public static abstract class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(WalletTransferViewModel.class)
    public abstract ViewModel binds(WalletTransferViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(WalletTransferViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
