/*
 * Hands Firebase Cloud Messaging callbacks to the injected PushNotificationManager: new
 * registration tokens go to updateToken, and incoming messages go to showMessage.
 */
package com.dormevia.app.core.notifications

import android.util.Log
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject

@AndroidEntryPoint
class DormeViaFirebaseMessagingService : Hilt_DormeViaFirebaseMessagingService() {
    /**
     * Hilt injects this before any callback runs, so both overrides can use it.
     */
    @Inject
    lateinit var push: PushNotificationManager

    override fun onNewToken(token: String) {
        Log.i("DormeViaPush", "onNewToken")
        push.updateToken(token)
    }

    override fun onMessageReceived(message: RemoteMessage) {
        Log.i("DormeViaPush", "onMessageReceived from=${message.from}")
        push.showMessage(message)
    }
}
