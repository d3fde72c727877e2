package com.dormevia.app;

/**
 * Injection entry point for the application, which the platform constructs without constructor
 * arguments.
 */
public interface DormeViaApplication_GeneratedInjector {
  void injectDormeViaApplication(DormeViaApplication dormeViaApplication);
}
