/*
 * Stores ProfileViewModel's fully qualified name as the lazy class key string for the BindsModule
 * binding.
 */
package com.dormevia.app.feature.account;

public final class ProfileViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  static ProfileViewModel keepFieldType;

  public static String lazyClassKeyName = "com.dormevia.app.feature.account.ProfileViewModel";
}
