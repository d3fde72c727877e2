/*
 * Stores AgentBuilderViewModel's fully qualified name as the lazy class key string for the
 * KeyModule binding.
 */
package com.dormevia.app.feature.agentbuilder;

public final class AgentBuilderViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  static AgentBuilderViewModel keepFieldType;

  public static String lazyClassKeyName = "com.dormevia.app.feature.agentbuilder.AgentBuilderViewModel";
}
