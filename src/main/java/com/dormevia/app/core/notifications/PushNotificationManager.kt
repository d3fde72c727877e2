package com.dormevia.app.core.notifications

import android.annotation.SuppressLint
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.util.Log
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.pm.PackageInfoCompat
import com.dormevia.app.R
import com.dormevia.app.core.network.NotificationApi
import com.google.firebase.installations.FirebaseInstallations
import com.google.firebase.messaging.FirebaseMessaging
import com.google.firebase.messaging.RemoteMessage
import dagger.hilt.android.qualifiers.ApplicationContext
import java.util.Locale
import java.util.TimeZone
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Keeps the FCM token registered with the backend for the signed-in session, posts incoming
 * messages, and holds the unread notification count.
 */
@Singleton
class PushNotificationManager @Inject constructor(
    @ApplicationContext private val context: Context,
    private val notificationApi: NotificationApi,
) {
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private val syncMutex = Mutex()

    @Volatile private var fcmToken: String? = null
    @Volatile private var installationId: String? = null
    @Volatile private var sessionToken: String? = null
    private var registeredKey: String? = null
    private var reportedPermission: String? = null

    private val _unreadCount = MutableStateFlow(0)
    val unreadCount: StateFlow<Int> = _unreadCount.asStateFlow()

    fun createChannel() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return
        val channel = NotificationChannel(
            CHANNEL_ID,
            context.getString(R.string.notification_channel_name),
            NotificationManager.IMPORTANCE_DEFAULT,
        ).apply { description = context.getString(R.string.notification_channel_description) }
        NotificationManagerCompat.from(context).createNotificationChannel(channel)
    }

    fun refreshToken() {
        try {
            FirebaseMessaging.getInstance().token.addOnCompleteListener { task ->
                if (task.isSuccessful) task.result?.let(::updateToken)
                else Log.w(TAG, "FCM token unavailable", task.exception)
            }
        } catch (e: Exception) {
            Log.w(TAG, "FCM unavailable", e)
        }
    }

    fun refreshInstallationId() {
        try {
            FirebaseInstallations.getInstance().id.addOnCompleteListener { task ->
                if (task.isSuccessful) {
                    installationId = task.result
                    syncRegistration()
                }
            }
        } catch (e: Exception) {
            Log.w(TAG, "Firebase installations unavailable", e)
        }
    }

    fun updateToken(token: String) {
        fcmToken = token
        syncRegistration()
    }

    fun bindSession(token: String?) {
        if (token.isNullOrBlank()) {
            unbindSession()
            return
        }
        sessionToken = token
        syncRegistration()
        scope.launch { refreshUnreadCount() }
    }

    fun unbindSession() {
        val token = sessionToken ?: return
        sessionToken = null
        _unreadCount.value = 0
        val fcm = fcmToken
        scope.launch {
            syncMutex.withLock {
                registeredKey = null
                reportedPermission = null
                if (fcm != null) {
                    runCatching { notificationApi.unbindPushToken(token, fcm) }
                        .onFailure { Log.w(TAG, "unbind push token failed", it) }
                }
            }
        }
    }

    suspend fun refreshUnreadCount() {
        val token = sessionToken ?: return
        runCatching { notificationApi.fetchNotifications(token).unreadCount }
            .onSuccess { if (sessionToken == token) _unreadCount.value = it }
            .onFailure { Log.w(TAG, "unread count refresh failed", it) }
    }

    fun applyUnreadCount(count: Int) {
        _unreadCount.value = count.coerceAtLeast(0)
    }

    @SuppressLint("MissingPermission")
    fun showMessage(message: RemoteMessage) {
        val title = message.notification?.title ?: message.data["title"]
        val body = message.notification?.body ?: message.data["body"]
        if (title.isNullOrBlank() && body.isNullOrBlank()) return
        val link = message.data["deep_link"] ?: message.data["deepLink"]
        val intent = (context.packageManager.getLaunchIntentForPackage(context.packageName) ?: Intent())
            .setPackage(context.packageName)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
        if (!link.isNullOrBlank()) intent.setAction(Intent.ACTION_VIEW).setData(Uri.parse(link))
        val notificationId = (message.messageId ?: "$title$body${System.currentTimeMillis()}").hashCode()
        val pending = PendingIntent.getActivity(
            context, notificationId, intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE,
        )
        val notification = NotificationCompat.Builder(context, CHANNEL_ID)
            .setSmallIcon(R.mipmap.ic_launcher)
            .setContentTitle(title)
            .setContentText(body)
            .setStyle(NotificationCompat.BigTextStyle().bigText(body))
            .setAutoCancel(true)
            .setContentIntent(pending)
            .build()
        val manager = NotificationManagerCompat.from(context)
        if (manager.areNotificationsEnabled()) manager.notify(notificationId, notification)
        scope.launch { refreshUnreadCount() }
    }

    /**
     * Registers the device once per (session, FCM token, installation id); afterwards only a
     * change of notification permission is reported.
     */
    private fun syncRegistration() {
        val token = sessionToken ?: return
        val fcm = fcmToken ?: return
        scope.launch {
            syncMutex.withLock {
                if (sessionToken != token) return@withLock
                val installation = installationId.orEmpty()
                val key = "$token|$fcm|$installation"
                val permission = permissionState()
                runCatching {
                    if (key != registeredKey) {
                        notificationApi.upsertPushToken(
                            token = token,
                            fcmToken = fcm,
                            platform = "android",
                            bundleId = context.packageName,
                            appVersion = appVersion(),
                            buildNumber = buildNumber(),
                            permission = permission,
                            locale = Locale.getDefault().toLanguageTag(),
                            timezone = TimeZone.getDefault().id,
                            installationId = installation,
                        )
                        registeredKey = key
                    } else if (permission != reportedPermission) {
                        notificationApi.reportPushPermission(token, fcm, permission)
                    }
                    reportedPermission = permission
                }.onFailure { Log.w(TAG, "push token sync failed", it) }
            }
        }
    }

    private fun permissionState(): String =
        if (NotificationManagerCompat.from(context).areNotificationsEnabled()) "granted" else "denied"

    private fun appVersion(): String =
        runCatching { context.packageManager.getPackageInfo(context.packageName, 0).versionName }
            .getOrNull().orEmpty()

    private fun buildNumber(): String =
        runCatching {
            PackageInfoCompat.getLongVersionCode(context.packageManager.getPackageInfo(context.packageName, 0)).toString()
        }.getOrDefault("")

    companion object {
        private const val TAG = "DormeViaPush"
        private const val CHANNEL_ID = "dormevia_default"
    }
}
