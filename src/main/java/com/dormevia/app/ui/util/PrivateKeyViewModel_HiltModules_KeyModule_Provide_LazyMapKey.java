package com.dormevia.app.ui.util;

public final class PrivateKeyViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  // Keeps the view model type referenced for the lazy class key.
  static PrivateKeyViewModel keepFieldType;

  /**
   * Must match the view model's qualified class name, as the lazy key resolves by it.
   */
  public static String lazyClassKeyName = "com.dormevia.app.ui.util.PrivateKeyViewModel";
}
