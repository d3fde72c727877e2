/*
 * Supplies AnalyticsTracker objects to Dagger, resolving an Android Context through the held
 * provider when each tracker is constructed.
 */
package com.dormevia.app.core.analytics;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class AnalyticsTracker_Factory implements Factory<AnalyticsTracker> {
  private final Provider<Context> contextProvider;

  public AnalyticsTracker_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public AnalyticsTracker get() {
    // Each get() builds a new tracker, and the Context is looked up again on every call rather
    // than captured when the factory is made.
    return newInstance(contextProvider.get());
  }

  public static AnalyticsTracker_Factory create(Provider<Context> contextProvider) {
    return new AnalyticsTracker_Factory(contextProvider);
  }

  public static AnalyticsTracker newInstance(Context context) {
    return new AnalyticsTracker(context);
  }
}
