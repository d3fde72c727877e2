/*
 * Holds AgentSubscriptionPurchaseViewModel's class name as a lazy map key; the typed field keeps
 * the class referenced.
 */
package com.dormevia.app.feature.payments;

public final class AgentSubscriptionPurchaseViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  static AgentSubscriptionPurchaseViewModel keepFieldType;

  public static String lazyClassKeyName = "com.dormevia.app.feature.payments.AgentSubscriptionPurchaseViewModel";
}
