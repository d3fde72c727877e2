package com.dormevia.app.di;

import com.dormevia.app.core.network.HttpClient;
import okhttp3.OkHttpClient;

import dagger.internal.Preconditions;

public final class AppModule_ProvideHttpClientFactory {
  private AppModule_ProvideHttpClientFactory() {
  }

  public static HttpClient provideHttpClient(OkHttpClient okHttp) {
    // NullPointerException if the module returns null.
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideHttpClient(okHttp));
  }
}
