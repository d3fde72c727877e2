package com.dormevia.app.di;

import com.dormevia.app.core.network.HttpClient;
import com.dormevia.app.core.network.NodeCommunityApi;

import dagger.internal.Preconditions;

public final class AppModule_ProvideNodeCommunityApiFactory {
  private AppModule_ProvideNodeCommunityApiFactory() {
  }

  public static NodeCommunityApi provideNodeCommunityApi(HttpClient http) {
    // NullPointerException if the module returns null.
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideNodeCommunityApi(http));
  }
}
