/*
 * Adds DeFiUSDCClaimViewModel to Dagger's view model map in two parts under a single lazy class
 * key. BindsModule binds the key to the view model instance. KeyModule binds the key to true, so
 * the key can be found without constructing the view model.
 */
package com.dormevia.app.feature.agentchat;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class DeFiUSDCClaimViewModel_HiltModules {
  private DeFiUSDCClaimViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(DeFiUSDCClaimViewModel.class)
    public abstract ViewModel binds(DeFiUSDCClaimViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(DeFiUSDCClaimViewModel.class)
    public static boolean provide() {
      return true ;
    }
  }
}
