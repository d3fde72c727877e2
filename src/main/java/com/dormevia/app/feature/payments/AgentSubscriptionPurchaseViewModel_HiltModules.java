/*
 * Declares two Dagger modules that make AgentSubscriptionPurchaseViewModel available to Hilt as a
 * ViewModel.
 */
package com.dormevia.app.feature.payments;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class AgentSubscriptionPurchaseViewModel_HiltModules {
  private AgentSubscriptionPurchaseViewModel_HiltModules() {
  }

  @dagger.Module
  public static abstract class BindsModule {
    private BindsModule() {
    }

    /**
     * Binds the concrete view model into the ViewModel map without a provider method, so Dagger
     * uses its injectable constructor.
     */
    @Binds
    @IntoMap
    @LazyClassKey(AgentSubscriptionPurchaseViewModel.class)
    public abstract ViewModel binds(AgentSubscriptionPurchaseViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    /**
     * The constant true marks this class as present in the key map that Hilt checks.
     */
    @Provides
    @IntoMap
    @LazyClassKey(AgentSubscriptionPurchaseViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
