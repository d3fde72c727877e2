/*
 * Declares the Hilt bindings for the singleton component, so each provider runs at most once per
 * process and every injection site shares its result. One OkHttpClient is the root of the network
 * graph: Retrofit, the HttpClient wrapper, AgentChatApi, EVMRPCClient and TokenPriceService all
 * receive it. Wallet bindings build on each other: the DataStore and WalletConnectManager feed
 * WalletSigningSession, which both AuthRepository and EVMWalletTransactionService consume, and the
 * on-chain services reuse that transaction service. Hilt derives construction order from parameter
 * types, so the order of the providers here does not matter.
 */
package com.dormevia.app.di

import android.app.Application
import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import com.dormevia.app.core.agents.AgentRepository
import com.dormevia.app.core.auth.AuthRepository
import com.dormevia.app.core.auth.GoogleSignInHelper
import com.dormevia.app.core.auth.SocialAuthHelper
import com.dormevia.app.core.network.AgentBuilderApi
import com.dormevia.app.core.network.AgentChatApi
import com.dormevia.app.core.network.AgentSubscriptionApi
import com.dormevia.app.core.network.HttpClient
import com.dormevia.app.core.network.NodeCommunityApi
import com.dormevia.app.core.network.NodeDataApi
import com.dormevia.app.core.network.NodeOperationsApi
import com.dormevia.app.core.network.StakingApi
import com.dormevia.app.core.network.TokenPriceService
import com.dormevia.app.core.network.TradingAgentFundingApi
import com.dormevia.app.core.network.WalletApi
import com.dormevia.app.core.network.WalletTransferApi
import com.dormevia.app.core.score.ScoreDetailRepository
import com.dormevia.app.core.wallet.EVMRPCClient
import com.dormevia.app.core.wallet.EVMWalletTransactionService
import com.dormevia.app.core.wallet.FinancialSwapService
import com.dormevia.app.core.wallet.LocalWalletSigner
import com.dormevia.app.core.wallet.SecureWalletStorage
import com.dormevia.app.core.wallet.SimpleBLUAIRewardService
import com.dormevia.app.core.wallet.TradingAgentOnChainService
import com.dormevia.app.core.wallet.USDTStakingService
import com.dormevia.app.core.wallet.WalletConnectManager
import com.dormevia.app.core.wallet.WalletSigningSession
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent
import java.util.concurrent.TimeUnit
import javax.inject.Singleton
import okhttp3.Dispatcher
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory

@Module
@InstallIn(SingletonComponent::class)
object AppModule {
    /**
     * WalletSigningSession and AuthRepository receive this same instance, so preferences one of
     * them writes are visible to the other.
     */
    @Provides @Singleton
    fun provideDataStore(@ApplicationContext context: Context): DataStore<Preferences> =
        context.getDataStore()

    /**
     * Dispatcher with higher concurrency limits than OkHttp's defaults so many requests
     * can run in parallel.
     */
    @Provides @Singleton
    fun provideOkHttp(): OkHttpClient {
        // maxRequests caps asynchronous calls running at once across all hosts, and
        // maxRequestsPerHost caps them per host. Calls over either limit wait in the dispatcher
        // queue, and synchronous execute() calls are not counted against these limits.
        val dispatcher = Dispatcher().apply {
            maxRequests = 64
            maxRequestsPerHost = 32
        }
        // Application interceptors run in the order they are added, so the logging interceptor
        // sees each request after DormeviaServer has handled it. BASIC level logs only request and
        // response lines. The write timeout is left at the OkHttp default.
        return OkHttpClient.Builder()
            .dispatcher(dispatcher)
            .connectTimeout(60, TimeUnit.SECONDS)
            .readTimeout(60, TimeUnit.SECONDS)
            .addInterceptor(DormeviaServer)
            .addInterceptor(HttpLoggingInterceptor().apply { level = HttpLoggingInterceptor.Level.BASIC })
            .build()
    }

    @Provides @Singleton
    fun provideRetrofit(client: OkHttpClient): Retrofit {
        // KotlinJsonAdapterFactory lets Moshi build adapters for Kotlin classes by reflection,
        // honouring constructor default values and non-null property types.
        val moshi = Moshi.Builder()
            .add(KotlinJsonAdapterFactory())
            .build()
        // Retrofit rejects a base URL that does not end in '/'. Trimming every trailing slash and
        // then appending one leaves exactly one, so "api/v1" or "api/v1//" both become "api/v1/".
        // Relative endpoint paths then resolve under v1 instead of replacing that segment.
        return Retrofit.Builder()
            .baseUrl("https://api.service.example/api/v1".trimEnd('/') + "/")
            .client(client)
            .addConverterFactory(MoshiConverterFactory.create(moshi))
            .build()
    }

    /**
     * Receives the singleton OkHttpClient configured above rather than a separately built client.
     */
    @Provides @Singleton
    fun provideHttpClient(okHttp: OkHttpClient): HttpClient = HttpClient(okHttp)

    @Provides @Singleton
    fun provideWalletApi(http: HttpClient): WalletApi = WalletApi(http)

    @Provides @Singleton
    fun provideAgentRepository(walletApi: WalletApi): AgentRepository = AgentRepository(walletApi)

    @Provides @Singleton
    fun provideScoreDetailRepository(http: HttpClient): ScoreDetailRepository =
        ScoreDetailRepository(http)

    @Provides @Singleton
    fun provideNodeOperationsApi(http: HttpClient): NodeOperationsApi = NodeOperationsApi(http)

    /**
     * Requesting AuthRepository forces the DataStore, WalletConnectManager and
     * WalletSigningSession to be built first, because they are its dependencies.
     */
    @Provides @Singleton
    fun provideAuthRepository(
        http: HttpClient,
        dataStore: DataStore<Preferences>,
        walletSigningSession: WalletSigningSession,
    ): AuthRepository = AuthRepository(http, dataStore, walletSigningSession)

    @Provides @Singleton
    fun provideAgentChatApi(okHttp: OkHttpClient): AgentChatApi = AgentChatApi(okHttp)

    @Provides @Singleton
    fun provideAgentBuilderApi(http: HttpClient): AgentBuilderApi = AgentBuilderApi(http)

    @Provides @Singleton
    fun provideStakingApi(http: HttpClient): StakingApi = StakingApi(http)

    @Provides @Singleton
    fun provideNodeCommunityApi(http: HttpClient): NodeCommunityApi = NodeCommunityApi(http)

    @Provides @Singleton
    fun provideNodeDataApi(http: HttpClient): NodeDataApi = NodeDataApi(http)

    /**
     * This signer and EVMWalletTransactionService are handed the same SecureWalletStorage
     * singleton.
     */
    @Provides @Singleton
    fun provideLocalWalletSigner(secureStorage: SecureWalletStorage): LocalWalletSigner = LocalWalletSigner(secureStorage)

    @Provides @Singleton
    fun provideTradingAgentFundingApi(http: HttpClient): TradingAgentFundingApi = TradingAgentFundingApi(http)

    @Provides @Singleton
    fun provideWalletTransferApi(http: HttpClient): WalletTransferApi = WalletTransferApi(http)

    @Provides @Singleton
    fun provideAgentSubscriptionApi(http: HttpClient): AgentSubscriptionApi = AgentSubscriptionApi(http)

    @Provides @Singleton
    fun provideEvmRpc(okHttp: OkHttpClient): EVMRPCClient = EVMRPCClient(okHttp)

    @Provides @Singleton
    fun provideSecureWalletStorage(@ApplicationContext context: Context): SecureWalletStorage =
        SecureWalletStorage(context)

    /**
     * The cast relies on the application context being the Application object, which holds in a
     * normal Android process.
     */
    @Provides @Singleton
    fun provideWalletConnect(@ApplicationContext context: Context): WalletConnectManager =
        WalletConnectManager(context.applicationContext as Application)

    @Provides @Singleton
    fun provideWalletSigningSession(
        dataStore: DataStore<Preferences>,
        walletConnect: WalletConnectManager,
    ): WalletSigningSession = WalletSigningSession(dataStore, walletConnect)

    /**
     * Gets the same WalletConnectManager and WalletSigningSession instances that AuthRepository
     * reaches, so any state held in them is shared between authentication and transactions.
     */
    @Provides @Singleton
    fun provideEvmTx(
        rpc: EVMRPCClient,
        secureStorage: SecureWalletStorage,
        walletConnect: WalletConnectManager,
        walletSigningSession: WalletSigningSession,
    ): EVMWalletTransactionService =
        EVMWalletTransactionService(rpc, secureStorage, walletConnect, walletSigningSession)

    /**
     * FinancialSwapService, SimpleBLUAIRewardService, USDTStakingService and
     * TradingAgentOnChainService each receive the one EVMRPCClient and the one
     * EVMWalletTransactionService. All four therefore go through a single RPC client and
     * transaction service.
     */
    @Provides @Singleton
    fun provideFinancialSwap(rpc: EVMRPCClient, tx: EVMWalletTransactionService): FinancialSwapService =
        FinancialSwapService(rpc, tx)

    @Provides @Singleton
    fun provideSimpleBLUAIReward(rpc: EVMRPCClient, tx: EVMWalletTransactionService): SimpleBLUAIRewardService =
        SimpleBLUAIRewardService(rpc, tx)

    /**
     * Receives both the HttpClient wrapper and the raw OkHttpClient, and both are backed by the
     * same singleton client.
     */
    @Provides @Singleton
    fun provideTokenPriceService(http: HttpClient, okHttp: OkHttpClient): TokenPriceService =
        TokenPriceService(http, okHttp)

    @Provides @Singleton
    fun provideUsdtStaking(rpc: EVMRPCClient, tx: EVMWalletTransactionService): USDTStakingService =
        USDTStakingService(rpc, tx)

    @Provides @Singleton
    fun provideTradingOnChain(rpc: EVMRPCClient, tx: EVMWalletTransactionService): TradingAgentOnChainService =
        TradingAgentOnChainService(rpc, tx)

    @Provides @Singleton
    fun provideGoogleSignIn(@ApplicationContext context: Context): GoogleSignInHelper =
        GoogleSignInHelper(context)

    /**
     * Wraps the AuthRepository singleton, so sign-ins made through this helper act on the same
     * repository as every other caller.
     */
    @Provides @Singleton
    fun provideSocialAuth(auth: AuthRepository): SocialAuthHelper = SocialAuthHelper(auth)
}
