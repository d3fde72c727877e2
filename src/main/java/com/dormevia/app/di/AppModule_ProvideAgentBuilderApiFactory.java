package com.dormevia.app.di;

import com.dormevia.app.core.network.AgentBuilderApi;
import com.dormevia.app.core.network.HttpClient;

import dagger.internal.Preconditions;

public final class AppModule_ProvideAgentBuilderApiFactory {
  private AppModule_ProvideAgentBuilderApiFactory() {
  }

  public static AgentBuilderApi provideAgentBuilderApi(HttpClient http) {
    // NullPointerException if the module returns null.
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideAgentBuilderApi(http));
  }
}
