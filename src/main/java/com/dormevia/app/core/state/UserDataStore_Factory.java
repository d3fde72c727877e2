/*
 * Builds UserDataStore for Dagger from providers of WalletApi, AgentRepository and
 * ScoreDetailRepository. get resolves them in that order and passes the results to newInstance,
 * which calls the constructor; create only wraps the providers. The same store type is requested
 * by both the AppState and HeaderProfileViewModel factories.
 */
package com.dormevia.app.core.state;

import com.dormevia.app.core.agents.AgentRepository;
import com.dormevia.app.core.network.WalletApi;
import com.dormevia.app.core.score.ScoreDetailRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class UserDataStore_Factory implements Factory<UserDataStore> {
  private final Provider<WalletApi> walletApiProvider;

  private final Provider<AgentRepository> agentRepositoryProvider;

  private final Provider<ScoreDetailRepository> scoreDetailRepositoryProvider;

  public UserDataStore_Factory(Provider<WalletApi> walletApiProvider,
      Provider<AgentRepository> agentRepositoryProvider,
      Provider<ScoreDetailRepository> scoreDetailRepositoryProvider) {
    this.walletApiProvider = walletApiProvider;
    this.agentRepositoryProvider = agentRepositoryProvider;
    this.scoreDetailRepositoryProvider = scoreDetailRepositoryProvider;
  }

  @Override
  public UserDataStore get() {
    // Every get resolves all three providers and constructs a new UserDataStore. Callers that need
    // one shared store therefore rely on the binding's scope, and a failing provider stops the
    // ones after it.
    return newInstance(walletApiProvider.get(), agentRepositoryProvider.get(), scoreDetailRepositoryProvider.get());
  }

  public static UserDataStore_Factory create(Provider<WalletApi> walletApiProvider,
      Provider<AgentRepository> agentRepositoryProvider,
      Provider<ScoreDetailRepository> scoreDetailRepositoryProvider) {
    return new UserDataStore_Factory(walletApiProvider, agentRepositoryProvider, scoreDetailRepositoryProvider);
  }

  public static UserDataStore newInstance(WalletApi walletApi, AgentRepository agentRepository,
      ScoreDetailRepository scoreDetailRepository) {
    return new UserDataStore(walletApi, agentRepository, scoreDetailRepository);
  }
}
