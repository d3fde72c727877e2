/*
 * Stores ReleaseNotesViewModel's fully qualified name as the lazy class key string for the
 * KeyModule binding.
 */
package com.dormevia.app.feature.account;

public final class ReleaseNotesViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  static ReleaseNotesViewModel keepFieldType;

  public static String lazyClassKeyName = "com.dormevia.app.feature.account.ReleaseNotesViewModel";
}
