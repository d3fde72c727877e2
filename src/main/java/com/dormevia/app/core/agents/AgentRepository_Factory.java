/*
 * Builds AgentRepository instances for Dagger's object graph by pulling a WalletApi from the
 * stored provider and handing it to the constructor.
 */
package com.dormevia.app.core.agents;

import com.dormevia.app.core.network.WalletApi;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class AgentRepository_Factory implements Factory<AgentRepository> {
  private final Provider<WalletApi> walletApiProvider;

  public AgentRepository_Factory(Provider<WalletApi> walletApiProvider) {
    this.walletApiProvider = walletApiProvider;
  }

  @Override
  public AgentRepository get() {
    // The provider is queried on every call, and a new repository is constructed each time.
    return newInstance(walletApiProvider.get());
  }

  public static AgentRepository_Factory create(Provider<WalletApi> walletApiProvider) {
    return new AgentRepository_Factory(walletApiProvider);
  }

  public static AgentRepository newInstance(WalletApi walletApi) {
    return new AgentRepository(walletApi);
  }
}
