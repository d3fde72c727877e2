/*
 * Constructs ReleaseNotesService from an Android Context and a preferences DataStore; the factory
 * stores only providers, so neither dependency is resolved until get() runs.
 */
package com.dormevia.app.core.config;

import android.content.Context;

import androidx.datastore.core.DataStore;
import androidx.datastore.preferences.core.Preferences;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class ReleaseNotesService_Factory implements Factory<ReleaseNotesService> {
  private final Provider<Context> contextProvider;

  private final Provider<DataStore<Preferences>> dataStoreProvider;

  public ReleaseNotesService_Factory(Provider<Context> contextProvider,
      Provider<DataStore<Preferences>> dataStoreProvider) {
    this.contextProvider = contextProvider;
    this.dataStoreProvider = dataStoreProvider;
  }

  @Override
  public ReleaseNotesService get() {
    // Context is resolved before the DataStore, and each call constructs a separate service
    // object.
    return newInstance(contextProvider.get(), dataStoreProvider.get());
  }

  public static ReleaseNotesService_Factory create(Provider<Context> contextProvider,
      Provider<DataStore<Preferences>> dataStoreProvider) {
    return new ReleaseNotesService_Factory(contextProvider, dataStoreProvider);
  }

  /**
   * Static entry point for callers that already hold both objects and want to skip the providers.
   */
  public static ReleaseNotesService newInstance(Context context, DataStore<Preferences> dataStore) {
    return new ReleaseNotesService(context, dataStore);
  }
}
