/*
 * Records as a string the class name that keys KeyModule's map entry; the field references the
 * type.
 */
package com.dormevia.app.core.state;

public final class HeaderProfileViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  public static String lazyClassKeyName = "com.dormevia.app.core.state.HeaderProfileViewModel";

  static HeaderProfileViewModel keepFieldType;
}
