package com.dormevia.app.feature.agentchat;

/**
 * Holds the class name used as the lazy map key for this binding.
 */
public final class USDTClaimViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  public static String lazyClassKeyName = "com.dormevia.app.feature.agentchat.USDTClaimViewModel";

  /**
   * Never read; its declared type keeps a typed reference to USDTClaimViewModel.
   */
  static USDTClaimViewModel keepFieldType;
}
