/*
 * Builds EVMRPCClient around an OkHttpClient from its provider. get resolves the client and calls
 * newInstance, so every get yields a new RPC client. Most wallet service factories in this package
 * request this type.
 */
package com.dormevia.app.core.wallet;

import dagger.internal.Factory;
import dagger.internal.Provider;

import okhttp3.OkHttpClient;

public final class EVMRPCClient_Factory implements Factory<EVMRPCClient> {
  private final Provider<OkHttpClient> okHttpProvider;

  public EVMRPCClient_Factory(Provider<OkHttpClient> okHttpProvider) {
    this.okHttpProvider = okHttpProvider;
  }

  @Override
  public EVMRPCClient get() {
    return newInstance(okHttpProvider.get());
  }

  public static EVMRPCClient_Factory create(Provider<OkHttpClient> okHttpProvider) {
    return new EVMRPCClient_Factory(okHttpProvider);
  }

  public static EVMRPCClient newInstance(OkHttpClient okHttp) {
    return new EVMRPCClient(okHttp);
  }
}
