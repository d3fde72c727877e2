/*
 * Holds StakingViewModel's class name as a lazy map key; the typed field keeps the class
 * referenced.
 */
package com.dormevia.app.feature.staking;

public final class StakingViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  static StakingViewModel keepFieldType;

  public static String lazyClassKeyName = "com.dormevia.app.feature.staking.StakingViewModel";
}
