package com.dormevia.app;

import com.dormevia.app.core.notifications.PushNotificationManager;

/**
 * Fills the application's injected field; the component calls it from onCreate.
 */
public final class DormeViaApplication_MembersInjector {
  private DormeViaApplication_MembersInjector() {
  }

  public static void injectPushNotificationManager(DormeViaApplication instance,
      PushNotificationManager pushNotificationManager) {
    instance.pushNotificationManager = pushNotificationManager;
  }
}
