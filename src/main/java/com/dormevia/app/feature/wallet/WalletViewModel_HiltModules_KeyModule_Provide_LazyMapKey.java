/*
 * Keeps the fully qualified WalletViewModel class name as a string for the KeyModule map entry's
 * lazy class key.
 */
package com.dormevia.app.feature.wallet;

public final class WalletViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  static WalletViewModel keepFieldType;

  public static String lazyClassKeyName = "com.dormevia.app.feature.wallet.WalletViewModel";
}
