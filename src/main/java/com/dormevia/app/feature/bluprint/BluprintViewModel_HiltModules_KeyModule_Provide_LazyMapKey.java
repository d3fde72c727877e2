/*
 * Holds the string naming BluprintViewModel for the key module's map key.
 */
package com.dormevia.app.feature.bluprint;

public final class BluprintViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  public static String lazyClassKeyName = "com.dormevia.app.feature.bluprint.BluprintViewModel";

  /**
   * Its declared type references the view model class.
   */
  static BluprintViewModel keepFieldType;
}
