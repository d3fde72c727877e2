package com.dormevia.app.core.notifications;

import com.google.firebase.messaging.FirebaseMessagingService;

import dagger.hilt.android.internal.managers.ServiceComponentManager;
import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;

/**
 * Base of DormeViaFirebaseMessagingService: injects the service in onCreate, before it handles a
 * token or a message.
 */
public abstract class Hilt_DormeViaFirebaseMessagingService extends FirebaseMessagingService implements GeneratedComponentManagerHolder {
  private volatile ServiceComponentManager componentManager;

  private boolean injected = false;

  @Override
  public void onCreate() {
    inject();
    super.onCreate();
  }

  @Override
  public final ServiceComponentManager componentManager() {
    if (componentManager == null) {
      synchronized (this) {
        if (componentManager == null) {
          componentManager = new ServiceComponentManager(this);
        }
      }
    }
    return componentManager;
  }

  @Override
  public final Object generatedComponent() {
    return componentManager().generatedComponent();
  }

  protected void inject() {
    if (!injected) {
      injected = true;
      ((DormeViaFirebaseMessagingService_GeneratedInjector) generatedComponent())
          .injectDormeViaFirebaseMessagingService(UnsafeCasts.<DormeViaFirebaseMessagingService>unsafeCast(this));
    }
  }
}
