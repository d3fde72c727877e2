/*
 * Holds the string naming DashboardViewModel for the binds map key.
 */
package com.dormevia.app.feature.dashboard;

public final class DashboardViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  public static String lazyClassKeyName = "com.dormevia.app.feature.dashboard.DashboardViewModel";

  /**
   * Its declared type references the view model class.
   */
  static DashboardViewModel keepFieldType;
}
