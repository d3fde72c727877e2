/*
 * Creates OAuthSession objects through the no-argument constructor, and the factory, which holds
 * no state, is itself shared.
 */
package com.dormevia.app.core.auth;

import dagger.internal.Factory;

public final class OAuthSession_Factory implements Factory<OAuthSession> {
  @Override
  public OAuthSession get() {
    return newInstance();
  }

  public static OAuthSession_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static OAuthSession newInstance() {
    return new OAuthSession();
  }

  /**
   * The holder class defers building that factory until create() first touches it.
   */
  private static final class InstanceHolder {
    static final OAuthSession_Factory INSTANCE = new OAuthSession_Factory();
  }
}
