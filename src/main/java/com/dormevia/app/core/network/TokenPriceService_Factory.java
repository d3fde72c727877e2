/*
 * Builds TokenPriceService from two HTTP dependencies, the app's HttpClient type and a raw
 * OkHttpClient, both resolved from providers when get() runs.
 */
package com.dormevia.app.core.network;

import dagger.internal.Factory;
import dagger.internal.Provider;

import okhttp3.OkHttpClient;

public final class TokenPriceService_Factory implements Factory<TokenPriceService> {
  private final Provider<HttpClient> httpProvider;

  private final Provider<OkHttpClient> okHttpProvider;

  public TokenPriceService_Factory(Provider<HttpClient> httpProvider,
      Provider<OkHttpClient> okHttpProvider) {
    this.httpProvider = httpProvider;
    this.okHttpProvider = okHttpProvider;
  }

  @Override
  public TokenPriceService get() {
    // HttpClient is resolved first, then OkHttpClient, matching the constructor's parameter order,
    // and a new service is created on each call.
    return newInstance(httpProvider.get(), okHttpProvider.get());
  }

  public static TokenPriceService_Factory create(Provider<HttpClient> httpProvider,
      Provider<OkHttpClient> okHttpProvider) {
    return new TokenPriceService_Factory(httpProvider, okHttpProvider);
  }

  public static TokenPriceService newInstance(HttpClient http, OkHttpClient okHttp) {
    return new TokenPriceService(http, okHttp);
  }
}
