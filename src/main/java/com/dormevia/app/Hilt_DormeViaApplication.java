package com.dormevia.app;

import android.app.Application;

import dagger.hilt.android.internal.managers.ApplicationComponentManager;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;

/**
 * Base of DormeViaApplication: builds the singleton component and injects the application once,
 * at the start of onCreate.
 */
public abstract class Hilt_DormeViaApplication extends Application implements GeneratedComponentManagerHolder {
  private boolean injected = false;

  private final ApplicationComponentManager componentManager = new ApplicationComponentManager(
      () -> DaggerDormeViaApplication_HiltComponents_SingletonC.builder()
          .applicationContextModule(new ApplicationContextModule(Hilt_DormeViaApplication.this))
          .build());

  @Override
  public final ApplicationComponentManager componentManager() {
    return componentManager;
  }

  @Override
  public final Object generatedComponent() {
    return componentManager().generatedComponent();
  }

  @Override
  public void onCreate() {
    if (!injected) {
      injected = true;
      ((DormeViaApplication_GeneratedInjector) generatedComponent())
          .injectDormeViaApplication(UnsafeCasts.<DormeViaApplication>unsafeCast(this));
    }
    super.onCreate();
  }
}
