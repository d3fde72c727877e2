package com.dormevia.app.di;

import android.content.Context;
import androidx.datastore.core.DataStore;
import androidx.datastore.preferences.core.Preferences;

import dagger.internal.Preconditions;

public final class AppModule_ProvideDataStoreFactory {
  private AppModule_ProvideDataStoreFactory() {
  }

  public static DataStore<Preferences> provideDataStore(Context context) {
    // NullPointerException if the module returns null.
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideDataStore(context));
  }
}
