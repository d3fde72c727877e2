/*
 * Enters FinancialTradeViewModel into two Dagger maps under one class key: BindsModule maps the
 * key to the view model as a ViewModel binding, while KeyModule maps it to true.
 */
package com.dormevia.app.feature.financial;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class FinancialTradeViewModel_HiltModules {
  private FinancialTradeViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(FinancialTradeViewModel.class)
    public abstract ViewModel binds(FinancialTradeViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(FinancialTradeViewModel.class)
    public static boolean provide() {
      // The value is constant, so only the entry's presence under the class key carries meaning.
      return true;
    }
  }
}
