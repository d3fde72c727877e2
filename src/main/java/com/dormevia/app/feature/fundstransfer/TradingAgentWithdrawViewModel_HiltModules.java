/*
 * Enters TradingAgentWithdrawViewModel into Dagger map multibindings under a lazy class key:
 * BindsModule maps the key to the ViewModel binding, and KeyModule maps the same key to true so
 * the type's presence is recorded apart from its construction.
 */
package com.dormevia.app.feature.fundstransfer;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class TradingAgentWithdrawViewModel_HiltModules {
  private TradingAgentWithdrawViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(TradingAgentWithdrawViewModel.class)
    public abstract ViewModel binds(TradingAgentWithdrawViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(TradingAgentWithdrawViewModel.class)
    public static boolean provide() {
      // Only the entry's presence under the class key matters, so the value is constant.
      return true;
    }
  }
}
