/*
 * Builds AuthRepository from three dependencies: an HttpClient, a preferences DataStore and a
 * WalletSigningSession. create() wraps the providers, get() resolves them, and newInstance() does
 * the actual construction, so code that already holds plain instances can bypass the providers.
 */
package com.dormevia.app.core.auth;

import androidx.datastore.core.DataStore;
import androidx.datastore.preferences.core.Preferences;

import com.dormevia.app.core.network.HttpClient;
import com.dormevia.app.core.wallet.WalletSigningSession;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class AuthRepository_Factory implements Factory<AuthRepository> {
  private final Provider<HttpClient> httpProvider;

  private final Provider<DataStore<Preferences>> dataStoreProvider;

  private final Provider<WalletSigningSession> signingSessionProvider;

  public AuthRepository_Factory(Provider<HttpClient> httpProvider,
      Provider<DataStore<Preferences>> dataStoreProvider,
      Provider<WalletSigningSession> signingSessionProvider) {
    this.httpProvider = httpProvider;
    this.dataStoreProvider = dataStoreProvider;
    this.signingSessionProvider = signingSessionProvider;
  }

  @Override
  public AuthRepository get() {
    // Providers are resolved left to right in constructor order, and if any provider throws, no
    // repository is built. Each call yields a new AuthRepository.
    return newInstance(httpProvider.get(), dataStoreProvider.get(), signingSessionProvider.get());
  }

  public static AuthRepository_Factory create(Provider<HttpClient> httpProvider,
      Provider<DataStore<Preferences>> dataStoreProvider,
      Provider<WalletSigningSession> signingSessionProvider) {
    return new AuthRepository_Factory(httpProvider, dataStoreProvider, signingSessionProvider);
  }

  /**
   * Argument order must match the AuthRepository constructor exactly.
   */
  public static AuthRepository newInstance(HttpClient http, DataStore<Preferences> dataStore,
      WalletSigningSession signingSession) {
    return new AuthRepository(http, dataStore, signingSession);
  }
}
