package com.dormevia.app

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import com.dormevia.app.di.AppModule
import okhttp3.OkHttpClient

/** The app's HTTP, RPC and signing services over [ok], wired as AppModule wires them. */
class Wired(val ok: OkHttpClient = OkHttpClient()) {
    val app: Application = ApplicationProvider.getApplicationContext()
    val http = AppModule.provideHttpClient(ok)
    val walletApi = AppModule.provideWalletApi(http)
    val rpc = AppModule.provideEvmRpc(ok)
    private val wc = AppModule.provideWalletConnect(app)
    val tx = AppModule.provideEvmTx(
        rpc, AppModule.provideSecureWalletStorage(app), wc,
        AppModule.provideWalletSigningSession(AppModule.provideDataStore(app), wc),
    )
}
