package com.dormevia.app.feature.agentchat;

/**
 * Holds the class name used as the lazy map key for this binding.
 */
public final class USDTClaimViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  /**
   * Must equal USDTClaimViewModel's fully qualified name. Rename the class and this string must
   * change too.
   */
  public static String lazyClassKeyName = "com.dormevia.app.feature.agentchat.USDTClaimViewModel";

  static USDTClaimViewModel keepFieldType;
}
