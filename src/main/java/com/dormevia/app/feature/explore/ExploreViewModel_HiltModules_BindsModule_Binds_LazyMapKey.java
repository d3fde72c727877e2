/*
 * Holds the string naming ExploreViewModel for the binds map key.
 */
package com.dormevia.app.feature.explore;

public final class ExploreViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  public static String lazyClassKeyName = "com.dormevia.app.feature.explore.ExploreViewModel";

  /**
   * Its declared type references the view model class.
   */
  static ExploreViewModel keepFieldType;
}
