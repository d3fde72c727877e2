package com.dormevia.app.di;

import com.dormevia.app.core.network.HttpClient;
import com.dormevia.app.core.network.NodeDataApi;

import dagger.internal.Preconditions;

public final class AppModule_ProvideNodeDataApiFactory {
  private AppModule_ProvideNodeDataApiFactory() {
  }

  public static NodeDataApi provideNodeDataApi(HttpClient http) {
    // NullPointerException if the module returns null.
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideNodeDataApi(http));
  }
}
