/*
 * Creates CrashlyticsTracker objects with no dependencies; create() returns one shared factory
 * held in a lazily initialized nested class, while get() still builds a new tracker on each call.
 */
package com.dormevia.app.core.crash;

import dagger.internal.Factory;

public final class CrashlyticsTracker_Factory implements Factory<CrashlyticsTracker> {
  @Override
  public CrashlyticsTracker get() {
    return newInstance();
  }

  public static CrashlyticsTracker_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static CrashlyticsTracker newInstance() {
    return new CrashlyticsTracker();
  }

  private static final class InstanceHolder {
    static final CrashlyticsTracker_Factory INSTANCE = new CrashlyticsTracker_Factory();
  }
}
