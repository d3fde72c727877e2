package com.dormevia.app.di;

import com.dormevia.app.core.agents.AgentRepository;
import com.dormevia.app.core.network.WalletApi;

import dagger.internal.Preconditions;

public final class AppModule_ProvideAgentRepositoryFactory {
  private AppModule_ProvideAgentRepositoryFactory() {
  }

  public static AgentRepository provideAgentRepository(WalletApi walletApi) {
    // NullPointerException if the module returns null.
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideAgentRepository(walletApi));
  }
}
