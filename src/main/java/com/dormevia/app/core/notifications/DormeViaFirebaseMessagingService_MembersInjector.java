/*
 * Fills the push field of the Firebase messaging service from a Dagger provider. create wraps the
 * provider, and injectMembers asks it for a PushNotificationManager on every call. The result goes
 * to injectPush, which writes the field directly.
 */
package com.dormevia.app.core.notifications;

import dagger.MembersInjector;
import dagger.internal.Provider;

public final class DormeViaFirebaseMessagingService_MembersInjector implements MembersInjector<DormeViaFirebaseMessagingService> {
  private final Provider<PushNotificationManager> pushProvider;

  public DormeViaFirebaseMessagingService_MembersInjector(
      Provider<PushNotificationManager> pushProvider) {
    this.pushProvider = pushProvider;
  }

  public static MembersInjector<DormeViaFirebaseMessagingService> create(
      Provider<PushNotificationManager> pushProvider) {
    return new DormeViaFirebaseMessagingService_MembersInjector(pushProvider);
  }

  @Override
  public void injectMembers(DormeViaFirebaseMessagingService instance) {
    injectPush(instance, pushProvider.get());
  }

  public static void injectPush(DormeViaFirebaseMessagingService instance,
      PushNotificationManager push) {
    // This is a plain field write from another class, so push must stay non-private and in this
    // package.
    instance.push = push;
  }
}
