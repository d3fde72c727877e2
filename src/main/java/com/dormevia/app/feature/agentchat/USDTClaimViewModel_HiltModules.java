/*
 * Declares two Dagger modules that register USDTClaimViewModel under one class key: BindsModule
 * maps the key to the view model instance, and KeyModule maps the same key to a constant true,
 * marking the class as present in that map.
 */
package com.dormevia.app.feature.agentchat;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class USDTClaimViewModel_HiltModules {
  private USDTClaimViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(USDTClaimViewModel.class)
    public abstract ViewModel binds(USDTClaimViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(USDTClaimViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
