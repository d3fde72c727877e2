/*
 * Assembles AppState for Dagger from five providers: the analytics and crash trackers, the user
 * data store, the push notification manager and a Preferences DataStore. create stores the
 * providers, and get resolves them and passes the values to newInstance. newInstance calls the
 * AppState constructor with the same argument order. Nothing is cached, so each get constructs a
 * new AppState and asks every provider once.
 */
package com.dormevia.app.core.state;

import androidx.datastore.core.DataStore;
import androidx.datastore.preferences.core.Preferences;

import com.dormevia.app.core.analytics.AnalyticsTracker;
import com.dormevia.app.core.crash.CrashlyticsTracker;
import com.dormevia.app.core.notifications.PushNotificationManager;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class AppState_Factory implements Factory<AppState> {
  private final Provider<AnalyticsTracker> analyticsProvider;

  private final Provider<CrashlyticsTracker> crashlyticsProvider;

  private final Provider<UserDataStore> userDataStoreProvider;

  private final Provider<PushNotificationManager> pushNotificationManagerProvider;

  private final Provider<DataStore<Preferences>> prefsProvider;

  public AppState_Factory(Provider<AnalyticsTracker> analyticsProvider,
      Provider<CrashlyticsTracker> crashlyticsProvider,
      Provider<UserDataStore> userDataStoreProvider,
      Provider<PushNotificationManager> pushNotificationManagerProvider,
      Provider<DataStore<Preferences>> prefsProvider) {
    this.analyticsProvider = analyticsProvider;
    this.crashlyticsProvider = crashlyticsProvider;
    this.userDataStoreProvider = userDataStoreProvider;
    this.pushNotificationManagerProvider = pushNotificationManagerProvider;
    this.prefsProvider = prefsProvider;
  }

  @Override
  public AppState get() {
    // Java evaluates the arguments left to right, so a provider that throws stops the later ones
    // from being asked. For example, if userDataStoreProvider fails, the push manager and prefs
    // providers are never called.
    return newInstance(analyticsProvider.get(), crashlyticsProvider.get(), userDataStoreProvider.get(), pushNotificationManagerProvider.get(), prefsProvider.get());
  }

  public static AppState_Factory create(Provider<AnalyticsTracker> analyticsProvider,
      Provider<CrashlyticsTracker> crashlyticsProvider,
      Provider<UserDataStore> userDataStoreProvider,
      Provider<PushNotificationManager> pushNotificationManagerProvider,
      Provider<DataStore<Preferences>> prefsProvider) {
    return new AppState_Factory(analyticsProvider, crashlyticsProvider, userDataStoreProvider, pushNotificationManagerProvider, prefsProvider);
  }

  /**
   * The parameter order mirrors the AppState constructor exactly; all five types differ, so a
   * swapped argument would not compile.
   */
  public static AppState newInstance(AnalyticsTracker analytics,
      CrashlyticsTracker crashlytics, UserDataStore userDataStore,
      PushNotificationManager pushNotificationManager, DataStore<Preferences> prefs) {
    return new AppState(analytics, crashlytics, userDataStore, pushNotificationManager, prefs);
  }
}
