package com.dormevia.app.feature.agentchat;

/**
 * A class to allow dagger-compiler to find the keys to put into the multibinding map, without
 * initializing any of the values of the multibinding map.
 */
public final class AgentChatViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  /**
   * Must equal the view model's fully qualified class name, which serves as the map key.
   */
  public static String lazyClassKeyName = "com.dormevia.app.feature.agentchat.AgentChatViewModel";

  /**
   * Holds the view model type so the class stays referenced next to its name key.
   */
  static AgentChatViewModel keepFieldType;
}
