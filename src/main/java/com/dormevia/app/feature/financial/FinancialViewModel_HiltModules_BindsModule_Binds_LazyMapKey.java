/*
 * Records the fully qualified class name that stands for the lazy class key on BindsModule's
 * FinancialViewModel binding.
 */
package com.dormevia.app.feature.financial;

public final class FinancialViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  public static String lazyClassKeyName = "com.dormevia.app.feature.financial.FinancialViewModel";

  static FinancialViewModel keepFieldType;
}
