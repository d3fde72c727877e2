/*
 * Registers FundsTransferViewModel in two Dagger map multibindings keyed lazily by its class:
 * BindsModule maps the key to the ViewModel binding and KeyModule maps the same key to true.
 */
package com.dormevia.app.feature.fundstransfer;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class FundsTransferViewModel_HiltModules {
  private FundsTransferViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(FundsTransferViewModel.class)
    public abstract ViewModel binds(FundsTransferViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(FundsTransferViewModel.class)
    public static boolean provide() {
      // The value is constant; only the presence of this map entry under the class key carries
      // meaning.
      return true;
    }
  }
}
