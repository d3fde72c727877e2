/*
 * Declares two Dagger modules keyed by USDTStakingViewModel's class: BindsModule contributes the
 * view model instance to a map under that key, and KeyModule contributes a constant true under the
 * same key to a separate map.
 */
package com.dormevia.app.feature.agentchat;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class USDTStakingViewModel_HiltModules {
  private USDTStakingViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(USDTStakingViewModel.class)
    public abstract ViewModel binds(USDTStakingViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(USDTStakingViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
