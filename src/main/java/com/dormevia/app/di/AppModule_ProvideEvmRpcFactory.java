package com.dormevia.app.di;

import com.dormevia.app.core.wallet.EVMRPCClient;
import okhttp3.OkHttpClient;

import dagger.internal.Preconditions;

public final class AppModule_ProvideEvmRpcFactory {
  private AppModule_ProvideEvmRpcFactory() {
  }

  public static EVMRPCClient provideEvmRpc(OkHttpClient okHttp) {
    // NullPointerException if the module returns null.
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideEvmRpc(okHttp));
  }
}
