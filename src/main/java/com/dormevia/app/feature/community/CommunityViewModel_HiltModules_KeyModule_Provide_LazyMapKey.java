/*
 * Holds the string naming CommunityViewModel for the key module's map key.
 */
package com.dormevia.app.feature.community;

public final class CommunityViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  public static String lazyClassKeyName = "com.dormevia.app.feature.community.CommunityViewModel";

  /**
   * Its declared type references the view model class.
   */
  static CommunityViewModel keepFieldType;
}
