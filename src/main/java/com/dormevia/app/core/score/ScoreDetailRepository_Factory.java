/*
 * Builds a ScoreDetailRepository around an HttpClient taken from its provider. create wraps the
 * provider, and get pulls the client and calls newInstance, so every get results in a new
 * repository.
 */
package com.dormevia.app.core.score;

import com.dormevia.app.core.network.HttpClient;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class ScoreDetailRepository_Factory implements Factory<ScoreDetailRepository> {
  private final Provider<HttpClient> httpProvider;

  public ScoreDetailRepository_Factory(Provider<HttpClient> httpProvider) {
    this.httpProvider = httpProvider;
  }

  @Override
  public ScoreDetailRepository get() {
    return newInstance(httpProvider.get());
  }

  public static ScoreDetailRepository_Factory create(Provider<HttpClient> httpProvider) {
    return new ScoreDetailRepository_Factory(httpProvider);
  }

  public static ScoreDetailRepository newInstance(HttpClient http) {
    return new ScoreDetailRepository(http);
  }
}
