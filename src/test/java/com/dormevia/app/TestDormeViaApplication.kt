package com.dormevia.app

import com.google.firebase.FirebaseApp

/**
 * The application under Robolectric (robolectric.properties): on a device the manifest's
 * FirebaseInitProvider sets up FirebaseApp before Application.onCreate; Robolectric starts no
 * content providers, so this does that step first.
 */
class TestDormeViaApplication : DormeViaApplication() {
    override fun onCreate() {
        FirebaseApp.initializeApp(this)
        super.onCreate()
    }
}
