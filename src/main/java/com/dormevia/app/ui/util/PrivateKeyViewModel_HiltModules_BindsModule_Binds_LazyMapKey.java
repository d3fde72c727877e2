package com.dormevia.app.ui.util;

public final class PrivateKeyViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  // Keeps the view model type referenced for the lazy class key.
  static PrivateKeyViewModel keepFieldType;

  /**
   * Must stay equal to the view model's fully qualified class name.
   */
  public static String lazyClassKeyName = "com.dormevia.app.ui.util.PrivateKeyViewModel";
}
