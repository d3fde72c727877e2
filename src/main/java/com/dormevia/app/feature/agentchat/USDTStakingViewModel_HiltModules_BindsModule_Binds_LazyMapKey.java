package com.dormevia.app.feature.agentchat;

/**
 * Holds the class name used as the lazy map key for this binding.
 */
public final class USDTStakingViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  /**
   * Must equal USDTStakingViewModel's fully qualified name. A rename makes this string stale.
   */
  public static String lazyClassKeyName = "com.dormevia.app.feature.agentchat.USDTStakingViewModel";

  static USDTStakingViewModel keepFieldType;
}
