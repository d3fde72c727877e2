/*
 * Builds ScoreDetailRepository objects for Dagger by fetching an HttpClient from its provider and
 * delegating to AppModule.INSTANCE.provideScoreDetailRepository. The static method lets callers
 * skip the provider when they already hold a client.
 */
package com.dormevia.app.di;

import com.dormevia.app.core.network.HttpClient;
import com.dormevia.app.core.score.ScoreDetailRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class AppModule_ProvideScoreDetailRepositoryFactory implements Factory<ScoreDetailRepository> {
  private final Provider<HttpClient> httpClientProvider;

  public AppModule_ProvideScoreDetailRepositoryFactory(Provider<HttpClient> httpClientProvider) {
    this.httpClientProvider = httpClientProvider;
  }

  @Override
  public ScoreDetailRepository get() {
    // Each get() repeats the provider lookup and the module call, so this class itself keeps no
    // repository.
    return provideScoreDetailRepository(httpClientProvider.get());
  }

  public static AppModule_ProvideScoreDetailRepositoryFactory create(
      Provider<HttpClient> httpClientProvider) {
    return new AppModule_ProvideScoreDetailRepositoryFactory(httpClientProvider);
  }

  public static ScoreDetailRepository provideScoreDetailRepository(HttpClient httpClient) {
    // A null from the module raises NullPointerException here instead of being injected.
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideScoreDetailRepository(httpClient));
  }
}
