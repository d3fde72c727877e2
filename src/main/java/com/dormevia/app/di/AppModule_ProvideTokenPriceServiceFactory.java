/*
 * Supplies a TokenPriceService that needs two network clients, an HttpClient and an OkHttpClient,
 * each drawn from its own provider and handed together to
 * AppModule.INSTANCE.provideTokenPriceService.
 */
package com.dormevia.app.di;

import com.dormevia.app.core.network.HttpClient;
import com.dormevia.app.core.network.TokenPriceService;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import okhttp3.OkHttpClient;

public final class AppModule_ProvideTokenPriceServiceFactory implements Factory<TokenPriceService> {
  private final Provider<HttpClient> httpClientProvider;

  /**
   * Kept apart from httpClientProvider because the module method takes both clients as separate
   * arguments.
   */
  private final Provider<OkHttpClient> okHttpProvider;

  public AppModule_ProvideTokenPriceServiceFactory(Provider<HttpClient> httpClientProvider,
      Provider<OkHttpClient> okHttpProvider) {
    this.httpClientProvider = httpClientProvider;
    this.okHttpProvider = okHttpProvider;
  }

  @Override
  public TokenPriceService get() {
    // The HttpClient is fetched before the OkHttpClient, as Java evaluates arguments left to
    // right.
    return provideTokenPriceService(httpClientProvider.get(), okHttpProvider.get());
  }

  public static AppModule_ProvideTokenPriceServiceFactory create(
      Provider<HttpClient> httpClientProvider, Provider<OkHttpClient> okHttpProvider) {
    return new AppModule_ProvideTokenPriceServiceFactory(httpClientProvider, okHttpProvider);
  }

  public static TokenPriceService provideTokenPriceService(HttpClient httpClient,
      OkHttpClient okHttp) {
    // A null service from the module triggers NullPointerException.
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideTokenPriceService(httpClient, okHttp));
  }
}
