/*
 * Registers ReleaseNotesViewModel in two Dagger map multibindings under its class key. BindsModule
 * maps the key to the view model as a ViewModel, and KeyModule maps the same key to true. Both
 * holders have private constructors and are never instantiated.
 */
package com.dormevia.app.feature.account;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class ReleaseNotesViewModel_HiltModules {
  private ReleaseNotesViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(ReleaseNotesViewModel.class)
    public abstract ViewModel binds(ReleaseNotesViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(ReleaseNotesViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
