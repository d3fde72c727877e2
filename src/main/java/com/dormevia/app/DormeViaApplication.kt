/*
 * Sets up process-wide services when the app starts and supplies the shared image loader. onCreate
 * installs the crash guard and tags Crashlytics reports. It then reinstalls the guard, prepares
 * push notifications, configures the wallet SDK and routes wallet send-transaction requests to its
 * delegate. newImageLoader builds the Coil loader on the same OkHttp client the API uses.
 */
package com.dormevia.app

import android.app.Application
import android.os.Build
import coil.ImageLoader
import coil.ImageLoaderFactory
import coil.decode.GifDecoder
import coil.decode.ImageDecoderDecoder
import com.dormevia.app.core.network.RecoverableCrashGuard
import com.dormevia.app.core.notifications.PushNotificationManager
import com.dormevia.app.core.wallet.ValtatixAppKitConfigurator
import com.dormevia.app.core.wallet.ValtatixAppKitDelegate
import com.dormevia.app.core.wallet.WalletConnectBridge
import com.dormevia.app.di.AppModule
import com.google.firebase.crashlytics.FirebaseCrashlytics
import dagger.hilt.android.HiltAndroidApp
import javax.inject.Inject

@HiltAndroidApp
open class DormeViaApplication : Hilt_DormeViaApplication(), ImageLoaderFactory {

    /**
     * Hilt fills this during super.onCreate(), so it can only be read after that call.
     */
    @Inject
    lateinit var pushNotificationManager: PushNotificationManager
    override fun onCreate() {
        super.onCreate()
        RecoverableCrashGuard.install()
        FirebaseCrashlytics.getInstance().apply {
            setCustomKey("app_platform", "android")
            setCustomKey("version_name", "0.0.1-beta")
            setCustomKey("version_code", 4)
        }
        // Runs after the Crashlytics setup above; moving it earlier changes which of the two is
        // set up last.
        RecoverableCrashGuard.reinstallOutermost()
        pushNotificationManager.createChannel()
        pushNotificationManager.refreshToken()
        pushNotificationManager.refreshInstallationId()
        // MainActivity calls this again before registering AppKit, so it has to be safe to call
        // more than once.
        ValtatixAppKitConfigurator.configureIfNeeded(this)
        // Wallet transaction requests are forwarded to the AppKit delegate.
        WalletConnectBridge.sendHandler = { _, from, chainId, to, data, valueWei, gasLimit ->
            ValtatixAppKitDelegate.requestEthSendTransaction(
                from = from,
                chainId = chainId,
                to = to,
                data = data,
                valueWei = valueWei,
                gasLimit = gasLimit
            )
        }
    }

    override fun newImageLoader(): ImageLoader {
        return ImageLoader.Builder(this)
            // The app's client, so that image loads follow the dormevia.server setting as API calls do.
            .okHttpClient { AppModule.provideOkHttp() }
            .components {
                // ImageDecoderDecoder relies on the platform ImageDecoder, which exists from API
                // 28. Older devices get GifDecoder, so animated GIFs decode on both.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    add(ImageDecoderDecoder.Factory())
                } else {
                    add(GifDecoder.Factory())
                }
            }
            .build()
    }
}
