/*
 * Hands Dagger a StakingApi by passing the HttpClient from its provider to
 * AppModule.INSTANCE.provideStakingApi.
 */
package com.dormevia.app.di;

import com.dormevia.app.core.network.HttpClient;
import com.dormevia.app.core.network.StakingApi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class AppModule_ProvideStakingApiFactory implements Factory<StakingApi> {
  private final Provider<HttpClient> httpClientProvider;

  public AppModule_ProvideStakingApiFactory(Provider<HttpClient> httpClientProvider) {
    this.httpClientProvider = httpClientProvider;
  }

  @Override
  public StakingApi get() {
    return provideStakingApi(httpClientProvider.get());
  }

  /**
   * create and the constructor do the same thing; neither calls the provider, so the client is
   * first requested in get().
   */
  public static AppModule_ProvideStakingApiFactory create(
      Provider<HttpClient> httpClientProvider) {
    return new AppModule_ProvideStakingApiFactory(httpClientProvider);
  }

  public static StakingApi provideStakingApi(HttpClient httpClient) {
    // Throws NullPointerException if the module returns null.
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideStakingApi(httpClient));
  }
}
