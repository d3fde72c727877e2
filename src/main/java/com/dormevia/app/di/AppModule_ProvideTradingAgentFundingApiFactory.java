/*
 * Gives Dagger a TradingAgentFundingApi built by AppModule.INSTANCE.provideTradingAgentFundingApi
 * from the HttpClient its provider returns.
 */
package com.dormevia.app.di;

import com.dormevia.app.core.network.HttpClient;
import com.dormevia.app.core.network.TradingAgentFundingApi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class AppModule_ProvideTradingAgentFundingApiFactory implements Factory<TradingAgentFundingApi> {
  private final Provider<HttpClient> httpClientProvider;

  public AppModule_ProvideTradingAgentFundingApiFactory(Provider<HttpClient> httpClientProvider) {
    this.httpClientProvider = httpClientProvider;
  }

  @Override
  public TradingAgentFundingApi get() {
    // Each call looks up the client and builds again, so this class stores no API instance between
    // calls.
    return provideTradingAgentFundingApi(httpClientProvider.get());
  }

  public static AppModule_ProvideTradingAgentFundingApiFactory create(
      Provider<HttpClient> httpClientProvider) {
    return new AppModule_ProvideTradingAgentFundingApiFactory(httpClientProvider);
  }

  /**
   * Static entry point usable without a provider; it throws NullPointerException if the module
   * yields null.
   */
  public static TradingAgentFundingApi provideTradingAgentFundingApi(HttpClient httpClient) {
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideTradingAgentFundingApi(httpClient));
  }
}
