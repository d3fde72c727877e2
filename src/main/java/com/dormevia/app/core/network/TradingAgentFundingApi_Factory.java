/*
 * Produces TradingAgentFundingApi instances, each constructed with an HttpClient that the stored
 * provider supplies when get() is called.
 */
package com.dormevia.app.core.network;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class TradingAgentFundingApi_Factory implements Factory<TradingAgentFundingApi> {
  private final Provider<HttpClient> httpProvider;

  public TradingAgentFundingApi_Factory(Provider<HttpClient> httpProvider) {
    this.httpProvider = httpProvider;
  }

  @Override
  public TradingAgentFundingApi get() {
    return newInstance(httpProvider.get());
  }

  /**
   * Equivalent to calling the constructor: it wraps the provider without resolving it, so no
   * client is needed yet.
   */
  public static TradingAgentFundingApi_Factory create(Provider<HttpClient> httpProvider) {
    return new TradingAgentFundingApi_Factory(httpProvider);
  }

  public static TradingAgentFundingApi newInstance(HttpClient http) {
    return new TradingAgentFundingApi(http);
  }
}
