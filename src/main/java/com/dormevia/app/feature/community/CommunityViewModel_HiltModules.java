/*
 * Registers CommunityViewModel with two modules sharing one class key. The binds module puts the
 * concrete view model into a ViewModel map, and the key module adds a true entry marking the class
 * as keyed.
 */
package com.dormevia.app.feature.community;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class CommunityViewModel_HiltModules {
  private CommunityViewModel_HiltModules() {
  }

  @dagger.Module
  public static abstract class BindsModule {
    private BindsModule() {
    }

    /**
     * Has no body: the injected instance is used directly as the map's ViewModel value.
     */
    @Binds
    @IntoMap
    @LazyClassKey(CommunityViewModel.class)
    public abstract ViewModel binds(CommunityViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(CommunityViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
