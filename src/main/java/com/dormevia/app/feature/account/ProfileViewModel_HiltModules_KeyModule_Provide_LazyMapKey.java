/*
 * Stores ProfileViewModel's fully qualified name as the lazy class key string for the KeyModule
 * binding.
 */
package com.dormevia.app.feature.account;

public final class ProfileViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  static ProfileViewModel keepFieldType;

  public static String lazyClassKeyName = "com.dormevia.app.feature.account.ProfileViewModel";
}
