/*
 * Adds EthWithdrawViewModel to Dagger's view model maps under a single lazy class key. BindsModule
 * maps the key to the view model instance. KeyModule maps the same key to true, so the key can be
 * found without constructing the view model.
 */
package com.dormevia.app.feature.agentchat;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class EthWithdrawViewModel_HiltModules {
  private EthWithdrawViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(EthWithdrawViewModel.class)
    public abstract ViewModel binds(EthWithdrawViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(EthWithdrawViewModel.class)
    public static boolean provide() {
      return true ;
    }
  }
}
