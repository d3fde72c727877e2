/*
 * Registers AgentSubscriptionViewModel in two Dagger map multibindings under its class key.
 * BindsModule maps the key to the view model typed as ViewModel, and KeyModule maps the same key
 * to true. Both holders have private constructors so they cannot be instantiated.
 */
package com.dormevia.app.feature.agentbuilder;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class AgentSubscriptionViewModel_HiltModules {
  private AgentSubscriptionViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(AgentSubscriptionViewModel.class)
    public abstract ViewModel binds(AgentSubscriptionViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(AgentSubscriptionViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
