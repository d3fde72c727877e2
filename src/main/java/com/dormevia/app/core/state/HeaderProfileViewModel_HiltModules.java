/*
 * Registers HeaderProfileViewModel with Dagger through two modules that share one lazy class key.
 * BindsModule adds the view model, typed as ViewModel, to a multibound map. KeyModule adds the
 * constant true to a second map under the same key.
 */
package com.dormevia.app.core.state;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class HeaderProfileViewModel_HiltModules {
  private HeaderProfileViewModel_HiltModules() {
  }

  @dagger.Module
  public static abstract class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(HeaderProfileViewModel.class)
    public abstract ViewModel binds(HeaderProfileViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(HeaderProfileViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
