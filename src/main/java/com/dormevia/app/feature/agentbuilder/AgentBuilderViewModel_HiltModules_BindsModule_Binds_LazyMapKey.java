/*
 * Stores AgentBuilderViewModel's fully qualified name as the lazy class key string for the
 * BindsModule binding.
 */
package com.dormevia.app.feature.agentbuilder;

public final class AgentBuilderViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  static AgentBuilderViewModel keepFieldType;

  public static String lazyClassKeyName = "com.dormevia.app.feature.agentbuilder.AgentBuilderViewModel";
}
