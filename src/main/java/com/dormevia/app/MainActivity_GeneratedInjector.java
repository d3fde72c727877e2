package com.dormevia.app;

/**
 * Injection entry point for the activity, which the platform constructs without constructor
 * arguments.
 */
public interface MainActivity_GeneratedInjector {
  void injectMainActivity(MainActivity mainActivity);
}
