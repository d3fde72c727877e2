/*
 * Registers AgentBuilderViewModel in two Dagger map multibindings keyed by its class. BindsModule
 * maps the key to the view model as a ViewModel, and KeyModule maps the same key to the constant
 * true. The private constructors keep both holders from being instantiated.
 */
package com.dormevia.app.feature.agentbuilder;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class AgentBuilderViewModel_HiltModules {
  private AgentBuilderViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(AgentBuilderViewModel.class)
    public abstract ViewModel binds(AgentBuilderViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(AgentBuilderViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
