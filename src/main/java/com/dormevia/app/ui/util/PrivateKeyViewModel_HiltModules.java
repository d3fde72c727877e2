/*
 * Declares two Dagger modules under the same lazy class key for PrivateKeyViewModel: BindsModule
 * maps the key to the view model as a ViewModel, and KeyModule maps it to a true flag.
 */
package com.dormevia.app.ui.util;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Module;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class PrivateKeyViewModel_HiltModules {
  /**
   * The private constructor keeps the outer class uninstantiated; only its nested modules are
   * used.
   */
  private PrivateKeyViewModel_HiltModules() {
  }

  @Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(PrivateKeyViewModel.class)
    public abstract ViewModel binds(PrivateKeyViewModel vm);
  }

  @Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(PrivateKeyViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
