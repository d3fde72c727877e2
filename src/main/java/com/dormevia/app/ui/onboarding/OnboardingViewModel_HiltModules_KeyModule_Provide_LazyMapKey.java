/*
 * Keeps the fully qualified OnboardingViewModel class name as a string for the KeyModule map
 * entry's lazy class key.
 */
package com.dormevia.app.ui.onboarding;

public final class OnboardingViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  static OnboardingViewModel keepFieldType;

  public static String lazyClassKeyName = "com.dormevia.app.ui.onboarding.OnboardingViewModel";
}
