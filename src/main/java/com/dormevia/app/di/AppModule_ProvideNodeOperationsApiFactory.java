/*
 * Supplies NodeOperationsApi instances to a Dagger graph: get() pulls an HttpClient from the
 * stored provider and passes it to AppModule.INSTANCE.provideNodeOperationsApi.
 */
package com.dormevia.app.di;

import com.dormevia.app.core.network.HttpClient;
import com.dormevia.app.core.network.NodeOperationsApi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class AppModule_ProvideNodeOperationsApiFactory implements Factory<NodeOperationsApi> {
  private final Provider<HttpClient> httpClientProvider;

  public AppModule_ProvideNodeOperationsApiFactory(Provider<HttpClient> httpClientProvider) {
    this.httpClientProvider = httpClientProvider;
  }

  @Override
  public NodeOperationsApi get() {
    // Nothing is cached here, so every call asks the provider again and reruns the module method.
    return provideNodeOperationsApi(httpClientProvider.get());
  }

  public static AppModule_ProvideNodeOperationsApiFactory create(
      Provider<HttpClient> httpClientProvider) {
    return new AppModule_ProvideNodeOperationsApiFactory(httpClientProvider);
  }

  public static NodeOperationsApi provideNodeOperationsApi(HttpClient httpClient) {
    // checkNotNullFromProvides throws a NullPointerException when the module returns null, so no
    // caller gets a null API.
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideNodeOperationsApi(httpClient));
  }
}
