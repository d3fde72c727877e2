/*
 * Registers BluprintViewModel with two modules under the same class key. One binds the concrete
 * view model as a ViewModel map entry, and the other adds a true entry so the class appears among
 * the keyed view models.
 */
package com.dormevia.app.feature.bluprint;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class BluprintViewModel_HiltModules {
  private BluprintViewModel_HiltModules() {
  }

  @dagger.Module
  public static abstract class BindsModule {
    private BindsModule() {
    }

    /**
     * Has no body: the binding passes the injected instance through as its ViewModel type.
     */
    @Binds
    @IntoMap
    @LazyClassKey(BluprintViewModel.class)
    public abstract ViewModel binds(BluprintViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(BluprintViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
