/*
 * Declares two Dagger modules keyed by the NodeViewModel class: BindsModule puts the injected
 * NodeViewModel into a map of ViewModel values, and KeyModule puts the constant true under the
 * same class key in a second map.
 */
package com.dormevia.app.ui.screens.node;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class NodeViewModel_HiltModules {
  private NodeViewModel_HiltModules() {
  }

  @dagger.Module
  public static abstract class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(NodeViewModel.class)
    public abstract ViewModel binds(NodeViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(NodeViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
