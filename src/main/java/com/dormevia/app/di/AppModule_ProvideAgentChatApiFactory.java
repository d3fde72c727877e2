package com.dormevia.app.di;

import com.dormevia.app.core.network.AgentChatApi;
import okhttp3.OkHttpClient;

import dagger.internal.Preconditions;

public final class AppModule_ProvideAgentChatApiFactory {
  private AppModule_ProvideAgentChatApiFactory() {
  }

  public static AgentChatApi provideAgentChatApi(OkHttpClient okHttp) {
    // NullPointerException if the module returns null.
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideAgentChatApi(okHttp));
  }
}
