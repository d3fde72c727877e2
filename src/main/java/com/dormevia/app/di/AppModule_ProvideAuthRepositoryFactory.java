package com.dormevia.app.di;

import androidx.datastore.core.DataStore;
import androidx.datastore.preferences.core.Preferences;
import com.dormevia.app.core.auth.AuthRepository;
import com.dormevia.app.core.network.HttpClient;
import com.dormevia.app.core.wallet.WalletSigningSession;

import dagger.internal.Preconditions;

public final class AppModule_ProvideAuthRepositoryFactory {
  private AppModule_ProvideAuthRepositoryFactory() {
  }

  public static AuthRepository provideAuthRepository(HttpClient http, DataStore<Preferences> dataStore, WalletSigningSession walletSigningSession) {
    // NullPointerException if the module returns null.
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideAuthRepository(http, dataStore, walletSigningSession));
  }
}
