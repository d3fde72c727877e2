package com.dormevia.app.di;

import okhttp3.OkHttpClient;

import dagger.internal.Preconditions;

public final class AppModule_ProvideOkHttpFactory {
  private AppModule_ProvideOkHttpFactory() {
  }

  public static OkHttpClient provideOkHttp() {
    // NullPointerException if the module returns null.
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideOkHttp());
  }
}
