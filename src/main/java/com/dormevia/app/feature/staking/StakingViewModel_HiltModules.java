/*
 * Declares two Dagger modules that register StakingViewModel with Hilt under a class-name map key.
 */
package com.dormevia.app.feature.staking;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class StakingViewModel_HiltModules {
  private StakingViewModel_HiltModules() {
  }

  @dagger.Module
  public static abstract class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(StakingViewModel.class)
    public abstract ViewModel binds(StakingViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    /**
     * True only records that the class appears in Hilt's key map.
     */
    @Provides
    @IntoMap
    @LazyClassKey(StakingViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
