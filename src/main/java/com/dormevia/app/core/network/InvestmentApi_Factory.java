/*
 * Supplies InvestmentApi instances, each wrapping an HttpClient that get() pulls from the stored
 * provider.
 */
package com.dormevia.app.core.network;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class InvestmentApi_Factory implements Factory<InvestmentApi> {
  private final Provider<HttpClient> httpProvider;

  public InvestmentApi_Factory(Provider<HttpClient> httpProvider) {
    this.httpProvider = httpProvider;
  }

  @Override
  public InvestmentApi get() {
    // A new InvestmentApi is built on every call, and the factory itself keeps no reference to the
    // result.
    return newInstance(httpProvider.get());
  }

  public static InvestmentApi_Factory create(Provider<HttpClient> httpProvider) {
    return new InvestmentApi_Factory(httpProvider);
  }

  public static InvestmentApi newInstance(HttpClient http) {
    return new InvestmentApi(http);
  }
}
