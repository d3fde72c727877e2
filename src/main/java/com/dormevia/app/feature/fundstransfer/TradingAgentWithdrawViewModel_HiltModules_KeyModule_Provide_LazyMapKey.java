package com.dormevia.app.feature.fundstransfer;

/**
 * Holds the ViewModel type and its class name for the lazy class key of the key module.
 */
public final class TradingAgentWithdrawViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  static TradingAgentWithdrawViewModel keepFieldType;

  /**
   * This must equal the view model's fully qualified name, because the lazy key is looked up by
   * this string.
   */
  public static String lazyClassKeyName = "com.dormevia.app.feature.fundstransfer.TradingAgentWithdrawViewModel";
}
