package com.dormevia.app.feature.auth;

/**
 * Holds the class name used as the lazy map key for this binding.
 */
public final class LoginViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  public static String lazyClassKeyName = "com.dormevia.app.feature.auth.LoginViewModel";

  /**
   * Never read; its declared type keeps a typed reference to LoginViewModel.
   */
  static LoginViewModel keepFieldType;
}
