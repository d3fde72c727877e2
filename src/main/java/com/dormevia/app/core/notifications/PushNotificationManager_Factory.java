/*
 * Produces PushNotificationManager objects for Dagger from a Context provider and a
 * NotificationApi provider. get resolves the context first, then the API, and hands both to
 * newInstance, which calls the constructor, so every get builds a fresh manager. create only wraps
 * the two providers. Whether AppState and the messaging service share one manager depends on how
 * the component scopes this binding, not on this factory.
 */
package com.dormevia.app.core.notifications;

import android.content.Context;

import com.dormevia.app.core.network.NotificationApi;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class PushNotificationManager_Factory implements Factory<PushNotificationManager> {
  private final Provider<Context> contextProvider;

  private final Provider<NotificationApi> notificationApiProvider;

  public PushNotificationManager_Factory(Provider<Context> contextProvider,
      Provider<NotificationApi> notificationApiProvider) {
    this.contextProvider = contextProvider;
    this.notificationApiProvider = notificationApiProvider;
  }

  @Override
  public PushNotificationManager get() {
    return newInstance(contextProvider.get(), notificationApiProvider.get());
  }

  public static PushNotificationManager_Factory create(Provider<Context> contextProvider,
      Provider<NotificationApi> notificationApiProvider) {
    return new PushNotificationManager_Factory(contextProvider, notificationApiProvider);
  }

  public static PushNotificationManager newInstance(Context context,
      NotificationApi notificationApi) {
    return new PushNotificationManager(context, notificationApi);
  }
}
