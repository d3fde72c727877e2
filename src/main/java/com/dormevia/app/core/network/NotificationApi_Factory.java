/*
 * Supplies NotificationApi objects wired to an HttpClient; the provider is stored at construction
 * and queried only when get() runs.
 */
package com.dormevia.app.core.network;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class NotificationApi_Factory implements Factory<NotificationApi> {
  private final Provider<HttpClient> httpProvider;

  public NotificationApi_Factory(Provider<HttpClient> httpProvider) {
    this.httpProvider = httpProvider;
  }

  @Override
  public NotificationApi get() {
    // Returns a new NotificationApi on each call rather than caching one in the factory.
    return newInstance(httpProvider.get());
  }

  public static NotificationApi_Factory create(Provider<HttpClient> httpProvider) {
    return new NotificationApi_Factory(httpProvider);
  }

  public static NotificationApi newInstance(HttpClient http) {
    return new NotificationApi(http);
  }
}
