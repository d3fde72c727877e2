package com.dormevia.app.feature.auth;

/**
 * Holds the class name used as the lazy map key for this binding.
 */
public final class LoginViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  /**
   * Must equal LoginViewModel's fully qualified name. Renaming or moving the class requires
   * updating this string.
   */
  public static String lazyClassKeyName = "com.dormevia.app.feature.auth.LoginViewModel";

  static LoginViewModel keepFieldType;
}
