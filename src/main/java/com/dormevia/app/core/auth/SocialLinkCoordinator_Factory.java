/*
 * Supplies SocialLinkCoordinator instances, which need no dependencies, so a single stateless
 * factory is reused.
 */
package com.dormevia.app.core.auth;

import dagger.internal.Factory;

public final class SocialLinkCoordinator_Factory implements Factory<SocialLinkCoordinator> {
  @Override
  public SocialLinkCoordinator get() {
    return newInstance();
  }

  public static SocialLinkCoordinator_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static SocialLinkCoordinator newInstance() {
    return new SocialLinkCoordinator();
  }

  /**
   * The JVM initializes this holder once, on first use, which gives a lazily created shared
   * factory without explicit locking.
   */
  private static final class InstanceHolder {
    static final SocialLinkCoordinator_Factory INSTANCE = new SocialLinkCoordinator_Factory();
  }
}
