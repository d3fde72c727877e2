package com.dormevia.app.di;

import com.dormevia.app.core.network.AgentSubscriptionApi;
import com.dormevia.app.core.network.HttpClient;

import dagger.internal.Preconditions;

public final class AppModule_ProvideAgentSubscriptionApiFactory {
  private AppModule_ProvideAgentSubscriptionApiFactory() {
  }

  public static AgentSubscriptionApi provideAgentSubscriptionApi(HttpClient http) {
    // NullPointerException if the module returns null.
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideAgentSubscriptionApi(http));
  }
}
