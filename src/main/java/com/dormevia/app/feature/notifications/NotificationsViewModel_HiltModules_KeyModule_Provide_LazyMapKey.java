/*
 * Gives NotificationsViewModel's name as a string key for the boolean map; the typed field keeps
 * the class referenced.
 */
package com.dormevia.app.feature.notifications;

public final class NotificationsViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  static NotificationsViewModel keepFieldType;

  public static String lazyClassKeyName = "com.dormevia.app.feature.notifications.NotificationsViewModel";
}
