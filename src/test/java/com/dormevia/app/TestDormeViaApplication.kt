package com.dormevia.app

import com.google.firebase.FirebaseApp

/**
 * The application under Robolectric (robolectric.properties): on a device the manifest's
 * FirebaseInitProvider sets up FirebaseApp before Application.onCreate; Robolectric starts no
 * content providers, so this does that step first. Crashlytics collection is off here (the setting
 * FirebaseCrashlytics.setCrashlyticsCollectionEnabled stores), so its settings fetch never leaves
 * this machine.
 */
class TestDormeViaApplication : DormeViaApplication() {
    override fun onCreate() {
        getSharedPreferences("com.google.firebase.crashlytics", MODE_PRIVATE).edit()
            .putBoolean("firebase_crashlytics_collection_enabled", false).commit()
        FirebaseApp.initializeApp(this)
        super.onCreate()
    }
}
