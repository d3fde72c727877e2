/*
 * Keeps the fully qualified NodeViewModel class name as a string for the KeyModule map entry's
 * lazy class key.
 */
package com.dormevia.app.ui.screens.node;

public final class NodeViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  static NodeViewModel keepFieldType;

  public static String lazyClassKeyName = "com.dormevia.app.ui.screens.node.NodeViewModel";
}
