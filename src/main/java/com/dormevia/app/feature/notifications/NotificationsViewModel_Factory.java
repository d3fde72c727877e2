/*
 * Builds NotificationsViewModel for Dagger by taking a NotificationApi and a
 * PushNotificationManager from two providers and passing them to the constructor. The providers
 * are stored once at construction, and newInstance is the one place that calls the constructor.
 */
package com.dormevia.app.feature.notifications;

import com.dormevia.app.core.network.NotificationApi;
import com.dormevia.app.core.notifications.PushNotificationManager;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class NotificationsViewModel_Factory implements Factory<NotificationsViewModel> {
  private final Provider<NotificationApi> notificationApiProvider;

  private final Provider<PushNotificationManager> pushNotificationManagerProvider;

  public NotificationsViewModel_Factory(Provider<NotificationApi> notificationApiProvider,
      Provider<PushNotificationManager> pushNotificationManagerProvider) {
    this.notificationApiProvider = notificationApiProvider;
    this.pushNotificationManagerProvider = pushNotificationManagerProvider;
  }

  /**
   * Each call asks both providers again and returns a new view model. Whether the two dependencies
   * are shared between calls depends only on how those providers are scoped.
   */
  @Override
  public NotificationsViewModel get() {
    return newInstance(notificationApiProvider.get(), pushNotificationManagerProvider.get());
  }

  public static NotificationsViewModel_Factory create(
      Provider<NotificationApi> notificationApiProvider,
      Provider<PushNotificationManager> pushNotificationManagerProvider) {
    return new NotificationsViewModel_Factory(notificationApiProvider, pushNotificationManagerProvider);
  }

  public static NotificationsViewModel newInstance(NotificationApi notificationApi,
      PushNotificationManager pushNotificationManager) {
    return new NotificationsViewModel(notificationApi, pushNotificationManager);
  }
}
