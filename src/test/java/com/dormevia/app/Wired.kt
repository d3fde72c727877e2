/*
 * Builds the app's HTTP, storage, wallet-connection, RPC and transaction objects through
 * AppModule's providers in dependency order, all over one OkHttpClient. A test's interceptors on
 * that client therefore see every request. The store and wc feed session, and rpc, secure storage,
 * wc and session feed tx.
 */
package com.dormevia.app

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import com.dormevia.app.di.AppModule
import okhttp3.OkHttpClient

/** The app's HTTP, RPC and signing services over [ok], wired as AppModule wires them. */
open class Wired(val ok: OkHttpClient = OkHttpClient()) {
    val app: Application = ApplicationProvider.getApplicationContext()
    val http = AppModule.provideHttpClient(ok)
    val walletApi = AppModule.provideWalletApi(http)
    val store = AppModule.provideDataStore(app)
    private val wc = AppModule.provideWalletConnect(app)
    val session = AppModule.provideWalletSigningSession(store, wc)
    val rpc = AppModule.provideEvmRpc(ok)
    val tx = AppModule.provideEvmTx(rpc, AppModule.provideSecureWalletStorage(app), wc, session)
}
