/*
 * Keeps the fully qualified WalletTransferViewModel class name as a string for the BindsModule map
 * entry's lazy class key.
 */
package com.dormevia.app.feature.wallettransfer;

public final class WalletTransferViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  static WalletTransferViewModel keepFieldType;

  public static String lazyClassKeyName = "com.dormevia.app.feature.wallettransfer.WalletTransferViewModel";
}
