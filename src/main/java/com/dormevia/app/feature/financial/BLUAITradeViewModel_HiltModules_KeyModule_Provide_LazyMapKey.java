/*
 * Records the fully qualified class name that stands for the lazy class key on KeyModule's
 * BLUAITradeViewModel entry.
 */
package com.dormevia.app.feature.financial;

public final class BLUAITradeViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  public static String lazyClassKeyName = "com.dormevia.app.feature.financial.BLUAITradeViewModel";

  static BLUAITradeViewModel keepFieldType;
}
