/*
 * Builds the app's Hilt dependency graph as a tree of component objects: a singleton root, plus
 * activity-retained, activity, ViewModel, fragment, view and service components, each made by a
 * builder that passes in its parent components. The root holds one DoubleCheck-wrapped provider
 * per app-wide service, and each provider's get() dispatches on an integer id inside a
 * SwitchingProvider. That case pulls its own dependencies through sibling providers, so a whole
 * chain is built on first request and reused afterwards. Child components read shared objects from
 * the root, which is the state they all share. Builders must receive their required argument
 * before build(), and every provider field must be assigned before any get() runs, which the
 * constructors ensure.
 */
package com.dormevia.app;

import android.app.Activity;
import android.app.Service;
import android.view.View;

import androidx.datastore.core.DataStore;
import androidx.datastore.preferences.core.Preferences;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.SavedStateHandle;
import androidx.lifecycle.ViewModel;

import com.dormevia.app.core.agents.AgentRepository;
import com.dormevia.app.core.analytics.AnalyticsTracker;
import com.dormevia.app.core.auth.AuthRepository;
import com.dormevia.app.core.auth.GoogleSignInHelper;
import com.dormevia.app.core.auth.OAuthSession;
import com.dormevia.app.core.auth.SocialAuthHelper;
import com.dormevia.app.core.auth.SocialLinkCoordinator;
import com.dormevia.app.core.auth.SocialLinkService;
import com.dormevia.app.core.config.ReleaseNotesService;
import com.dormevia.app.core.crash.CrashlyticsTracker;
import com.dormevia.app.core.network.AgentBuilderApi;
import com.dormevia.app.core.network.AgentChatApi;
import com.dormevia.app.core.network.AgentCommunityApi;
import com.dormevia.app.core.network.AgentSubscriptionApi;
import com.dormevia.app.core.network.ConsumerPointsApi;
import com.dormevia.app.core.network.HttpClient;
import com.dormevia.app.core.network.InvestmentApi;
import com.dormevia.app.core.network.NodeCommunityApi;
import com.dormevia.app.core.network.NodeDataApi;
import com.dormevia.app.core.network.NodeOperationsApi;
import com.dormevia.app.core.network.NotificationApi;
import com.dormevia.app.core.network.StakingApi;
import com.dormevia.app.core.network.TokenPriceService;
import com.dormevia.app.core.network.TradingAgentFundingApi;
import com.dormevia.app.core.network.WalletApi;
import com.dormevia.app.core.network.WalletTransferApi;
import com.dormevia.app.core.notifications.DormeViaFirebaseMessagingService;
import com.dormevia.app.core.notifications.DormeViaFirebaseMessagingService_MembersInjector;
import com.dormevia.app.core.notifications.PushNotificationManager;
import com.dormevia.app.core.score.ScoreDetailRepository;
import com.dormevia.app.core.state.AppState;
import com.dormevia.app.core.state.HeaderProfileViewModel;
import com.dormevia.app.core.state.HeaderProfileViewModel_HiltModules;
import com.dormevia.app.core.state.HeaderProfileViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.dormevia.app.core.state.HeaderProfileViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.dormevia.app.core.state.UserDataStore;
import com.dormevia.app.core.wallet.AgentTickerPayment;
import com.dormevia.app.core.wallet.BLUAIStakingService;
import com.dormevia.app.core.wallet.BLUPStakingService;
import com.dormevia.app.core.wallet.DeFiDepositService;
import com.dormevia.app.core.wallet.EVMRPCClient;
import com.dormevia.app.core.wallet.EVMWalletTransactionService;
import com.dormevia.app.core.wallet.EthStakingService;
import com.dormevia.app.core.wallet.FinancialSwapService;
import com.dormevia.app.core.wallet.FluidStakingService;
import com.dormevia.app.core.wallet.LocalWalletSigner;
import com.dormevia.app.core.wallet.SecureWalletStorage;
import com.dormevia.app.core.wallet.SimpleBLUAIRewardService;
import com.dormevia.app.core.wallet.TradingAgentOnChainService;
import com.dormevia.app.core.wallet.USDTStakingService;
import com.dormevia.app.core.wallet.WalletConnectManager;
import com.dormevia.app.core.wallet.WalletSigningSession;
import com.dormevia.app.data.repository.NodeRepository;
import com.dormevia.app.di.AppModule_ProvideAgentBuilderApiFactory;
import com.dormevia.app.di.AppModule_ProvideAgentChatApiFactory;
import com.dormevia.app.di.AppModule_ProvideAgentRepositoryFactory;
import com.dormevia.app.di.AppModule_ProvideAgentSubscriptionApiFactory;
import com.dormevia.app.di.AppModule_ProvideAuthRepositoryFactory;
import com.dormevia.app.di.AppModule_ProvideDataStoreFactory;
import com.dormevia.app.di.AppModule_ProvideEvmRpcFactory;
import com.dormevia.app.di.AppModule_ProvideEvmTxFactory;
import com.dormevia.app.di.AppModule_ProvideFinancialSwapFactory;
import com.dormevia.app.di.AppModule_ProvideGoogleSignInFactory;
import com.dormevia.app.di.AppModule_ProvideHttpClientFactory;
import com.dormevia.app.di.AppModule_ProvideLocalWalletSignerFactory;
import com.dormevia.app.di.AppModule_ProvideNodeCommunityApiFactory;
import com.dormevia.app.di.AppModule_ProvideNodeDataApiFactory;
import com.dormevia.app.di.AppModule_ProvideNodeOperationsApiFactory;
import com.dormevia.app.di.AppModule_ProvideOkHttpFactory;
import com.dormevia.app.di.AppModule_ProvideScoreDetailRepositoryFactory;
import com.dormevia.app.di.AppModule_ProvideSecureWalletStorageFactory;
import com.dormevia.app.di.AppModule_ProvideSimpleBLUAIRewardFactory;
import com.dormevia.app.di.AppModule_ProvideSocialAuthFactory;
import com.dormevia.app.di.AppModule_ProvideStakingApiFactory;
import com.dormevia.app.di.AppModule_ProvideTokenPriceServiceFactory;
import com.dormevia.app.di.AppModule_ProvideTradingAgentFundingApiFactory;
import com.dormevia.app.di.AppModule_ProvideTradingOnChainFactory;
import com.dormevia.app.di.AppModule_ProvideUsdtStakingFactory;
import com.dormevia.app.di.AppModule_ProvideWalletApiFactory;
import com.dormevia.app.di.AppModule_ProvideWalletConnectFactory;
import com.dormevia.app.di.AppModule_ProvideWalletSigningSessionFactory;
import com.dormevia.app.di.AppModule_ProvideWalletTransferApiFactory;
import com.dormevia.app.feature.account.ProfileViewModel;
import com.dormevia.app.feature.account.ProfileViewModel_HiltModules;
import com.dormevia.app.feature.account.ProfileViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.dormevia.app.feature.account.ProfileViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.dormevia.app.feature.account.ReleaseNotesViewModel;
import com.dormevia.app.feature.account.ReleaseNotesViewModel_HiltModules;
import com.dormevia.app.feature.account.ReleaseNotesViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.dormevia.app.feature.account.ReleaseNotesViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.dormevia.app.feature.agentbuilder.AgentBuilderViewModel;
import com.dormevia.app.feature.agentbuilder.AgentBuilderViewModel_HiltModules;
import com.dormevia.app.feature.agentbuilder.AgentBuilderViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.dormevia.app.feature.agentbuilder.AgentBuilderViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.dormevia.app.feature.agentbuilder.AgentSubscriptionViewModel;
import com.dormevia.app.feature.agentbuilder.AgentSubscriptionViewModel_HiltModules;
import com.dormevia.app.feature.agentbuilder.AgentSubscriptionViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.dormevia.app.feature.agentbuilder.AgentSubscriptionViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.dormevia.app.feature.agentchat.AgentChatViewModel;
import com.dormevia.app.feature.agentchat.AgentChatViewModel_HiltModules;
import com.dormevia.app.feature.agentchat.AgentChatViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.dormevia.app.feature.agentchat.AgentChatViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.dormevia.app.feature.agentchat.DeFiUSDCClaimViewModel;
import com.dormevia.app.feature.agentchat.DeFiUSDCClaimViewModel_HiltModules;
import com.dormevia.app.feature.agentchat.DeFiUSDCClaimViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.dormevia.app.feature.agentchat.DeFiUSDCClaimViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.dormevia.app.feature.agentchat.DeFiUSDCDepositViewModel;
import com.dormevia.app.feature.agentchat.DeFiUSDCDepositViewModel_HiltModules;
import com.dormevia.app.feature.agentchat.DeFiUSDCDepositViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.dormevia.app.feature.agentchat.DeFiUSDCDepositViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.dormevia.app.feature.agentchat.DeFiUSDCWithdrawViewModel;
import com.dormevia.app.feature.agentchat.DeFiUSDCWithdrawViewModel_HiltModules;
import com.dormevia.app.feature.agentchat.DeFiUSDCWithdrawViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.dormevia.app.feature.agentchat.DeFiUSDCWithdrawViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.dormevia.app.feature.agentchat.EthStakingViewModel;
import com.dormevia.app.feature.agentchat.EthStakingViewModel_HiltModules;
import com.dormevia.app.feature.agentchat.EthStakingViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.dormevia.app.feature.agentchat.EthStakingViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.dormevia.app.feature.agentchat.EthWithdrawViewModel;
import com.dormevia.app.feature.agentchat.EthWithdrawViewModel_HiltModules;
import com.dormevia.app.feature.agentchat.EthWithdrawViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.dormevia.app.feature.agentchat.EthWithdrawViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.dormevia.app.feature.agentchat.USDTClaimViewModel;
import com.dormevia.app.feature.agentchat.USDTClaimViewModel_HiltModules;
import com.dormevia.app.feature.agentchat.USDTClaimViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.dormevia.app.feature.agentchat.USDTClaimViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.dormevia.app.feature.agentchat.USDTStakingViewModel;
import com.dormevia.app.feature.agentchat.USDTStakingViewModel_HiltModules;
import com.dormevia.app.feature.agentchat.USDTStakingViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.dormevia.app.feature.agentchat.USDTStakingViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.dormevia.app.feature.auth.LoginViewModel;
import com.dormevia.app.feature.auth.LoginViewModel_HiltModules;
import com.dormevia.app.feature.auth.LoginViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.dormevia.app.feature.auth.LoginViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.dormevia.app.feature.bluprint.BluprintViewModel;
import com.dormevia.app.feature.bluprint.BluprintViewModel_HiltModules;
import com.dormevia.app.feature.bluprint.BluprintViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.dormevia.app.feature.bluprint.BluprintViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.dormevia.app.feature.community.CommunityViewModel;
import com.dormevia.app.feature.community.CommunityViewModel_HiltModules;
import com.dormevia.app.feature.community.CommunityViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.dormevia.app.feature.community.CommunityViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.dormevia.app.feature.dashboard.DashboardViewModel;
import com.dormevia.app.feature.dashboard.DashboardViewModel_HiltModules;
import com.dormevia.app.feature.dashboard.DashboardViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.dormevia.app.feature.dashboard.DashboardViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.dormevia.app.feature.explore.ExploreViewModel;
import com.dormevia.app.feature.explore.ExploreViewModel_HiltModules;
import com.dormevia.app.feature.explore.ExploreViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.dormevia.app.feature.explore.ExploreViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.dormevia.app.feature.financial.BLUAITradeViewModel;
import com.dormevia.app.feature.financial.BLUAITradeViewModel_HiltModules;
import com.dormevia.app.feature.financial.BLUAITradeViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.dormevia.app.feature.financial.BLUAITradeViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.dormevia.app.feature.financial.FinancialTradeViewModel;
import com.dormevia.app.feature.financial.FinancialTradeViewModel_HiltModules;
import com.dormevia.app.feature.financial.FinancialTradeViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.dormevia.app.feature.financial.FinancialTradeViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.dormevia.app.feature.financial.FinancialViewModel;
import com.dormevia.app.feature.financial.FinancialViewModel_HiltModules;
import com.dormevia.app.feature.financial.FinancialViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.dormevia.app.feature.financial.FinancialViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.dormevia.app.feature.fundstransfer.FundsTransferViewModel;
import com.dormevia.app.feature.fundstransfer.FundsTransferViewModel_HiltModules;
import com.dormevia.app.feature.fundstransfer.FundsTransferViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.dormevia.app.feature.fundstransfer.FundsTransferViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.dormevia.app.feature.fundstransfer.TradingAgentDepositViewModel;
import com.dormevia.app.feature.fundstransfer.TradingAgentDepositViewModel_HiltModules;
import com.dormevia.app.feature.fundstransfer.TradingAgentDepositViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.dormevia.app.feature.fundstransfer.TradingAgentDepositViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.dormevia.app.feature.fundstransfer.TradingAgentWithdrawViewModel;
import com.dormevia.app.feature.fundstransfer.TradingAgentWithdrawViewModel_HiltModules;
import com.dormevia.app.feature.fundstransfer.TradingAgentWithdrawViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.dormevia.app.feature.fundstransfer.TradingAgentWithdrawViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.dormevia.app.feature.notifications.NotificationsViewModel;
import com.dormevia.app.feature.notifications.NotificationsViewModel_HiltModules;
import com.dormevia.app.feature.notifications.NotificationsViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.dormevia.app.feature.notifications.NotificationsViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.dormevia.app.feature.payments.AgentSubscriptionPurchaseViewModel;
import com.dormevia.app.feature.payments.AgentSubscriptionPurchaseViewModel_HiltModules;
import com.dormevia.app.feature.payments.AgentSubscriptionPurchaseViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.dormevia.app.feature.payments.AgentSubscriptionPurchaseViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.dormevia.app.feature.staking.StakingViewModel;
import com.dormevia.app.feature.staking.StakingViewModel_HiltModules;
import com.dormevia.app.feature.staking.StakingViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.dormevia.app.feature.staking.StakingViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.dormevia.app.feature.wallet.WalletViewModel;
import com.dormevia.app.feature.wallet.WalletViewModel_HiltModules;
import com.dormevia.app.feature.wallet.WalletViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.dormevia.app.feature.wallet.WalletViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.dormevia.app.feature.wallettransfer.WalletTransferViewModel;
import com.dormevia.app.feature.wallettransfer.WalletTransferViewModel_HiltModules;
import com.dormevia.app.feature.wallettransfer.WalletTransferViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.dormevia.app.feature.wallettransfer.WalletTransferViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.dormevia.app.ui.onboarding.OnboardingViewModel;
import com.dormevia.app.ui.onboarding.OnboardingViewModel_HiltModules;
import com.dormevia.app.ui.onboarding.OnboardingViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.dormevia.app.ui.onboarding.OnboardingViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.dormevia.app.ui.screens.node.NodeViewModel;
import com.dormevia.app.ui.screens.node.NodeViewModel_HiltModules;
import com.dormevia.app.ui.screens.node.NodeViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.dormevia.app.ui.screens.node.NodeViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.dormevia.app.ui.util.PrivateKeyViewModel;
import com.dormevia.app.ui.util.PrivateKeyViewModel_HiltModules;
import com.dormevia.app.ui.util.PrivateKeyViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.dormevia.app.ui.util.PrivateKeyViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;

import dagger.hilt.android.ActivityRetainedLifecycle;
import dagger.hilt.android.ViewModelLifecycle;
import dagger.hilt.android.internal.builders.ActivityComponentBuilder;
import dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder;
import dagger.hilt.android.internal.builders.FragmentComponentBuilder;
import dagger.hilt.android.internal.builders.ServiceComponentBuilder;
import dagger.hilt.android.internal.builders.ViewComponentBuilder;
import dagger.hilt.android.internal.builders.ViewModelComponentBuilder;
import dagger.hilt.android.internal.builders.ViewWithFragmentComponentBuilder;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories_InternalFactoryFactory_Factory;
import dagger.hilt.android.internal.managers.ActivityRetainedComponentManager_LifecycleModule_ProvideActivityRetainedLifecycleFactory;
import dagger.hilt.android.internal.managers.SavedStateHandleHolder;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.android.internal.modules.ApplicationContextModule_ProvideContextFactory;
import dagger.internal.DoubleCheck;
import dagger.internal.LazyClassKeyMap;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import java.util.Map;
import java.util.Set;

import okhttp3.OkHttpClient;

/**
 * Outer holder whose private constructor stops it from being instantiated; builder() is its entry
 * point, and the working component is the nested SingletonCImpl that the Builder returns.
 */
public final class DaggerDormeViaApplication_HiltComponents_SingletonC {
  private DaggerDormeViaApplication_HiltComponents_SingletonC() {
  }

  /**
   * Returns a new Builder on each call, and builders share nothing. Two builders each followed by
   * build() give two independent graphs, each with its own set of cached singletons.
   */
  public static Builder builder() {
    return new Builder();
  }

  /**
   * Collects the one required module for the root component. build() does not clear the stored
   * module, so calling build() twice on the same Builder returns two separate SingletonCImpl
   * objects over one module, each with its own caches.
   */
  public static final class Builder {
    /**
     * Stays null until applicationContextModule(...) is called; build() checks it and refuses to
     * construct the component while it is still null.
     */
    private ApplicationContextModule applicationContextModule;

    private Builder() {
    }

    /**
     * checkNotNull throws at once on a null argument, so a missing module is reported at this call
     * rather than later inside build(). Returning this lets the call chain straight into build().
     */
    public Builder applicationContextModule(ApplicationContextModule applicationContextModule) {
      this.applicationContextModule = Preconditions.checkNotNull(applicationContextModule);
      return this;
    }

    /**
     * checkBuilderRequirement throws if the module was never supplied. Otherwise the root is
     * constructed, and its constructor assigns every provider field before the object is handed
     * back, so the caller can start calling get() right away.
     */
    public DormeViaApplication_HiltComponents.SingletonC build() {
      Preconditions.checkBuilderRequirement(applicationContextModule, ApplicationContextModule.class);
      return new SingletonCImpl(applicationContextModule);
    }
  }

  /**
   * Root component for app-lifetime objects. Each service field wraps a SwitchingProvider in
   * DoubleCheck: the first get() runs the matching case and caches the result, and later get()
   * calls return that same object for as long as this component lives. Child components reach
   * these objects through their singletonCImpl reference.
   */
  private static final class SingletonCImpl extends DormeViaApplication_HiltComponents.SingletonC {
    /**
     * Source of the application Context. Every case that needs a Context (push notifications,
     * analytics, DataStore, WalletConnectManager, secure storage, Google sign-in, release notes)
     * reads it from this field through ApplicationContextModule_ProvideContextFactory.
     */
    private final ApplicationContextModule applicationContextModule;

    /**
     * Same object as this; it is handed to each SwitchingProvider so a case can reach sibling
     * provider fields when it builds its dependencies.
     */
    private final SingletonCImpl singletonCImpl = this;

    /**
     * The provider fields are assigned once, during construction. A SwitchingProvider reads them
     * only when its get() runs, not when it is created, so the assignment order does not have to
     * follow dependency order, but every field has to be set before the first get().
     */
    private Provider<OkHttpClient> provideOkHttpProvider;

    private Provider<HttpClient> provideHttpClientProvider;

    private Provider<NotificationApi> notificationApiProvider;

    private Provider<PushNotificationManager> pushNotificationManagerProvider;

    private Provider<CrashlyticsTracker> crashlyticsTrackerProvider;

    private Provider<AnalyticsTracker> analyticsTrackerProvider;

    /**
     * One cached WalletApi built on the shared HttpClient. UserDataStore, AgentRepository and many
     * ViewModels receive this same object, so any client-side state it keeps is seen by all of
     * them.
     */
    private Provider<WalletApi> provideWalletApiProvider;

    private Provider<AgentRepository> provideAgentRepositoryProvider;

    private Provider<ScoreDetailRepository> provideScoreDetailRepositoryProvider;

    private Provider<UserDataStore> userDataStoreProvider;

    /**
     * The single Preferences DataStore for the graph. AppState, AuthRepository,
     * WalletSigningSession, ReleaseNotesService and OnboardingViewModel all receive this one
     * cached object rather than separate instances.
     */
    private Provider<DataStore<Preferences>> provideDataStoreProvider;

    private Provider<AppState> appStateProvider;

    private Provider<WalletConnectManager> provideWalletConnectProvider;

    private Provider<WalletSigningSession> provideWalletSigningSessionProvider;

    private Provider<AuthRepository> provideAuthRepositoryProvider;

    private Provider<SocialAuthHelper> provideSocialAuthProvider;

    private Provider<SocialLinkCoordinator> socialLinkCoordinatorProvider;

    private Provider<OAuthSession> oAuthSessionProvider;

    private Provider<SocialLinkService> socialLinkServiceProvider;

    private Provider<AgentBuilderApi> provideAgentBuilderApiProvider;

    private Provider<AgentChatApi> provideAgentChatApiProvider;

    private Provider<InvestmentApi> investmentApiProvider;

    private Provider<TradingAgentFundingApi> provideTradingAgentFundingApiProvider;

    private Provider<EVMRPCClient> provideEvmRpcProvider;

    private Provider<SecureWalletStorage> provideSecureWalletStorageProvider;

    /**
     * Widely shared transaction service: the trading, swap, payment and staking services and
     * several ViewModels each receive this one cached instance, so whatever it holds is common to
     * all of those paths.
     */
    private Provider<EVMWalletTransactionService> provideEvmTxProvider;

    private Provider<TradingAgentOnChainService> provideTradingOnChainProvider;

    private Provider<AgentSubscriptionApi> provideAgentSubscriptionApiProvider;

    private Provider<AgentTickerPayment> agentTickerPaymentProvider;

    private Provider<FinancialSwapService> provideFinancialSwapProvider;

    private Provider<AgentCommunityApi> agentCommunityApiProvider;

    private Provider<FluidStakingService> fluidStakingServiceProvider;

    private Provider<DeFiDepositService> deFiDepositServiceProvider;

    private Provider<EthStakingService> ethStakingServiceProvider;

    private Provider<SimpleBLUAIRewardService> provideSimpleBLUAIRewardProvider;

    private Provider<TokenPriceService> provideTokenPriceServiceProvider;

    private Provider<NodeDataApi> provideNodeDataApiProvider;

    private Provider<NodeRepository> nodeRepositoryProvider;

    private Provider<GoogleSignInHelper> provideGoogleSignInProvider;

    private Provider<NodeCommunityApi> provideNodeCommunityApiProvider;

    private Provider<NodeOperationsApi> provideNodeOperationsApiProvider;

    private Provider<ConsumerPointsApi> consumerPointsApiProvider;

    private Provider<LocalWalletSigner> provideLocalWalletSignerProvider;

    private Provider<ReleaseNotesService> releaseNotesServiceProvider;

    private Provider<StakingApi> provideStakingApiProvider;

    private Provider<BLUAIStakingService> bLUAIStakingServiceProvider;

    private Provider<BLUPStakingService> bLUPStakingServiceProvider;

    private Provider<USDTStakingService> provideUsdtStakingProvider;

    private Provider<WalletTransferApi> provideWalletTransferApiProvider;

    /**
     * The module is stored first, because cases read it through singletonCImpl. Both initialize
     * passes then run before the constructor returns, so no caller can reach a SwitchingProvider
     * while a sibling field is still null.
     */
    private SingletonCImpl(ApplicationContextModule applicationContextModuleParam) {
      this.applicationContextModule = applicationContextModuleParam;
      initialize(applicationContextModuleParam);
      initialize2(applicationContextModuleParam);

    }

    /**
     * Wraps each SwitchingProvider in DoubleCheck so its case runs once and the result is cached.
     * The integer chooses the case in SwitchingProvider.get(), and it must name a case that
     * returns the field's type: the cast there is unchecked, so a wrong id would surface later as
     * a ClassCastException in the caller.
     */
    @SuppressWarnings("unchecked")
    private void initialize(final ApplicationContextModule applicationContextModuleParam) {
      // The ids follow the switch, not the field order. Here id 3 (OkHttpClient) is assigned
      // before id 2 (HttpClient), id 1 (NotificationApi) and id 0 (PushNotificationManager), which
      // follows the dependency chain, though the lazy reads in get() would also work in any order.
      this.provideOkHttpProvider = DoubleCheck.provider(new SwitchingProvider<OkHttpClient>(singletonCImpl, 3));
      this.provideHttpClientProvider = DoubleCheck.provider(new SwitchingProvider<HttpClient>(singletonCImpl, 2));
      this.notificationApiProvider = DoubleCheck.provider(new SwitchingProvider<NotificationApi>(singletonCImpl, 1));
      this.pushNotificationManagerProvider = DoubleCheck.provider(new SwitchingProvider<PushNotificationManager>(singletonCImpl, 0));
      this.crashlyticsTrackerProvider = DoubleCheck.provider(new SwitchingProvider<CrashlyticsTracker>(singletonCImpl, 4));
      this.analyticsTrackerProvider = DoubleCheck.provider(new SwitchingProvider<AnalyticsTracker>(singletonCImpl, 6));
      this.provideWalletApiProvider = DoubleCheck.provider(new SwitchingProvider<WalletApi>(singletonCImpl, 8));
      this.provideAgentRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<AgentRepository>(singletonCImpl, 9));
      this.provideScoreDetailRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<ScoreDetailRepository>(singletonCImpl, 10));
      this.userDataStoreProvider = DoubleCheck.provider(new SwitchingProvider<UserDataStore>(singletonCImpl, 7));
      this.provideDataStoreProvider = DoubleCheck.provider(new SwitchingProvider<DataStore<Preferences>>(singletonCImpl, 11));
      // AppState, id 5, reads ids 6, 4, 7, 0 and 11, all assigned above it. Its first get() forces
      // any of those not yet built, so whichever caller asks for AppState first pays for building
      // the whole set.
      this.appStateProvider = DoubleCheck.provider(new SwitchingProvider<AppState>(singletonCImpl, 5));
      this.provideWalletConnectProvider = DoubleCheck.provider(new SwitchingProvider<WalletConnectManager>(singletonCImpl, 14));
      this.provideWalletSigningSessionProvider = DoubleCheck.provider(new SwitchingProvider<WalletSigningSession>(singletonCImpl, 13));
      // AuthRepository, id 12, is assigned after its dependencies, the signing session (13) and
      // WalletConnectManager (14), which that session reads.
      this.provideAuthRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<AuthRepository>(singletonCImpl, 12));
      this.provideSocialAuthProvider = DoubleCheck.provider(new SwitchingProvider<SocialAuthHelper>(singletonCImpl, 15));
      this.socialLinkCoordinatorProvider = DoubleCheck.provider(new SwitchingProvider<SocialLinkCoordinator>(singletonCImpl, 16));
      this.oAuthSessionProvider = DoubleCheck.provider(new SwitchingProvider<OAuthSession>(singletonCImpl, 17));
      this.socialLinkServiceProvider = DoubleCheck.provider(new SwitchingProvider<SocialLinkService>(singletonCImpl, 18));
      this.provideAgentBuilderApiProvider = DoubleCheck.provider(new SwitchingProvider<AgentBuilderApi>(singletonCImpl, 19));
      this.provideAgentChatApiProvider = DoubleCheck.provider(new SwitchingProvider<AgentChatApi>(singletonCImpl, 20));
      this.investmentApiProvider = DoubleCheck.provider(new SwitchingProvider<InvestmentApi>(singletonCImpl, 21));
      this.provideTradingAgentFundingApiProvider = DoubleCheck.provider(new SwitchingProvider<TradingAgentFundingApi>(singletonCImpl, 22));
      this.provideEvmRpcProvider = DoubleCheck.provider(new SwitchingProvider<EVMRPCClient>(singletonCImpl, 24));
      // SecureWalletStorage, id 26, is assigned here while its main consumer, the transaction
      // service (id 25), is assigned in initialize2; the split is harmless because nothing calls
      // get() until construction ends.
      this.provideSecureWalletStorageProvider = DoubleCheck.provider(new SwitchingProvider<SecureWalletStorage>(singletonCImpl, 26));

    }

    /**
     * Continues the same DoubleCheck assignments. Splitting them over two methods has no effect on
     * behaviour, but both must run, and the constructor calls this one immediately after
     * initialize.
     */
    @SuppressWarnings("unchecked")
    private void initialize2(final ApplicationContextModule applicationContextModuleParam) {
      // Transaction service, id 25. Its case reads the RPC client, secure storage,
      // WalletConnectManager and signing session, all assigned in initialize, so they are ready
      // when it first runs.
      this.provideEvmTxProvider = DoubleCheck.provider(new SwitchingProvider<EVMWalletTransactionService>(singletonCImpl, 25));
      this.provideTradingOnChainProvider = DoubleCheck.provider(new SwitchingProvider<TradingAgentOnChainService>(singletonCImpl, 23));
      this.provideAgentSubscriptionApiProvider = DoubleCheck.provider(new SwitchingProvider<AgentSubscriptionApi>(singletonCImpl, 27));
      this.agentTickerPaymentProvider = DoubleCheck.provider(new SwitchingProvider<AgentTickerPayment>(singletonCImpl, 28));
      this.provideFinancialSwapProvider = DoubleCheck.provider(new SwitchingProvider<FinancialSwapService>(singletonCImpl, 29));
      this.agentCommunityApiProvider = DoubleCheck.provider(new SwitchingProvider<AgentCommunityApi>(singletonCImpl, 30));
      this.fluidStakingServiceProvider = DoubleCheck.provider(new SwitchingProvider<FluidStakingService>(singletonCImpl, 31));
      this.deFiDepositServiceProvider = DoubleCheck.provider(new SwitchingProvider<DeFiDepositService>(singletonCImpl, 32));
      this.ethStakingServiceProvider = DoubleCheck.provider(new SwitchingProvider<EthStakingService>(singletonCImpl, 33));
      this.provideSimpleBLUAIRewardProvider = DoubleCheck.provider(new SwitchingProvider<SimpleBLUAIRewardService>(singletonCImpl, 34));
      this.provideTokenPriceServiceProvider = DoubleCheck.provider(new SwitchingProvider<TokenPriceService>(singletonCImpl, 35));
      this.provideNodeDataApiProvider = DoubleCheck.provider(new SwitchingProvider<NodeDataApi>(singletonCImpl, 37));
      // NodeRepository, id 36, wraps NodeDataApi, id 37, whose field is assigned just before it.
      this.nodeRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<NodeRepository>(singletonCImpl, 36));
      this.provideGoogleSignInProvider = DoubleCheck.provider(new SwitchingProvider<GoogleSignInHelper>(singletonCImpl, 38));
      this.provideNodeCommunityApiProvider = DoubleCheck.provider(new SwitchingProvider<NodeCommunityApi>(singletonCImpl, 39));
      this.provideNodeOperationsApiProvider = DoubleCheck.provider(new SwitchingProvider<NodeOperationsApi>(singletonCImpl, 40));
      this.consumerPointsApiProvider = DoubleCheck.provider(new SwitchingProvider<ConsumerPointsApi>(singletonCImpl, 41));
      this.provideLocalWalletSignerProvider = DoubleCheck.provider(new SwitchingProvider<LocalWalletSigner>(singletonCImpl, 42));
      this.releaseNotesServiceProvider = DoubleCheck.provider(new SwitchingProvider<ReleaseNotesService>(singletonCImpl, 43));
      this.provideStakingApiProvider = DoubleCheck.provider(new SwitchingProvider<StakingApi>(singletonCImpl, 44));
      this.bLUAIStakingServiceProvider = DoubleCheck.provider(new SwitchingProvider<BLUAIStakingService>(singletonCImpl, 45));
      this.bLUPStakingServiceProvider = DoubleCheck.provider(new SwitchingProvider<BLUPStakingService>(singletonCImpl, 46));
      this.provideUsdtStakingProvider = DoubleCheck.provider(new SwitchingProvider<USDTStakingService>(singletonCImpl, 47));
      this.provideWalletTransferApiProvider = DoubleCheck.provider(new SwitchingProvider<WalletTransferApi>(singletonCImpl, 48));
    }

    /**
     * Entry point for injecting the Application object; the helper below sets its fields.
     */
    @Override
    public void injectDormeViaApplication(DormeViaApplication dormeViaApplication) {
      injectDormeViaApplication2(dormeViaApplication);
    }

    /**
     * Returns the cached tracker. The first call builds it with no arguments, and later calls
     * return the same object that AppState and MainActivity receive.
     */
    @Override
    public CrashlyticsTracker crashlyticsTracker() {
      return crashlyticsTrackerProvider.get();
    }

    /**
     * A first call builds the chain OkHttpClient, HttpClient, NotificationApi,
     * PushNotificationManager. Later calls return the cached manager, the same one injected into
     * the Application, MainActivity, AppState, the messaging service and NotificationsViewModel.
     */
    @Override
    public PushNotificationManager pushNotificationManager() {
      return pushNotificationManagerProvider.get();
    }

    /**
     * Returns an empty set, so no value is contributed to this Hilt flag for fragment context
     * handling and Hilt's default behaviour applies.
     */
    @Override
    public Set<Boolean> getDisableFragmentGetContextFix() {
      return ImmutableSet.<Boolean>of();
    }

    /**
     * Makes a new builder on each call. Every activity-retained component built from it reads
     * app-wide objects from this same root, so activities share the root's cached services.
     */
    @Override
    public ActivityRetainedComponentBuilder retainedComponentBuilder() {
      return new ActivityRetainedCBuilder(singletonCImpl);
    }

    /**
     * Service components also get a new builder per call and reach app-wide objects through this
     * root.
     */
    @Override
    public ServiceComponentBuilder serviceComponentBuilder() {
      return new ServiceCBuilder(singletonCImpl);
    }

    /**
     * Sets the Application's push manager from the cached provider. If nothing has requested it
     * yet, the whole notification chain is built synchronously here. Returns the same object it
     * was given.
     */
    private DormeViaApplication injectDormeViaApplication2(DormeViaApplication instance) {
      DormeViaApplication_MembersInjector.injectPushNotificationManager(instance, pushNotificationManagerProvider.get());
      return instance;
    }

    /**
     * One provider class serves all 49 root bindings. The id picks which object to build, and
     * dependencies are fetched through the root's cached providers at call time. Used bare, each
     * get() would build a new object; the DoubleCheck wrappers in initialize are what turn these
     * into singletons.
     */
    private static final class SwitchingProvider<T> implements Provider<T> {
      private final SingletonCImpl singletonCImpl;

      /**
       * Case selector fixed at construction. The initialize methods pass ids 0 through 48, each
       * exactly once.
       */
      private final int id;

      SwitchingProvider(SingletonCImpl singletonCImpl, int id) {
        this.singletonCImpl = singletonCImpl;
        this.id = id;
      }

      @SuppressWarnings("unchecked")
      @Override
      public T get() {
        // Each case builds a new object, and its dependencies come from other cached providers, so
        // a first request builds missing dependencies depth-first. Example, id 5: arguments are
        // evaluated left to right, so ids 6 and 4 run, then 7 (which runs 8, and with it 2 and 3,
        // then 9 and 10), then 0 (which runs 1, reusing the cached HttpClient), then 11, and only
        // then the AppState constructor.
        switch (id) {
          // The Context comes from ApplicationContextModule, not from an Activity, which matches
          // this component's app-wide lifetime. The NotificationApi comes from id 1.
          case 0: // com.dormevia.app.core.notifications.PushNotificationManager 
          return (T) new PushNotificationManager(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.notificationApiProvider.get());

          case 1: // com.dormevia.app.core.network.NotificationApi 
          return (T) new NotificationApi(singletonCImpl.provideHttpClientProvider.get());

          // Wraps the one cached OkHttpClient. Most API objects below take this wrapper;
          // AgentChatApi, EVMRPCClient, FluidStakingService and TokenPriceService take the raw
          // OkHttpClient instead or as well.
          case 2: // com.dormevia.app.core.network.HttpClient 
          return (T) AppModule_ProvideHttpClientFactory.provideHttpClient(singletonCImpl.provideOkHttpProvider.get());

          // Built with no inputs. Because it is cached, every consumer that receives it, directly
          // or through HttpClient, shares the same OkHttpClient instance and its settings.
          case 3: // okhttp3.OkHttpClient 
          return (T) AppModule_ProvideOkHttpFactory.provideOkHttp();

          // No dependencies. The same instance reaches AppState, MainActivity and the
          // crashlyticsTracker() accessor.
          case 4: // com.dormevia.app.core.crash.CrashlyticsTracker 
          return (T) new CrashlyticsTracker();

          // The PushNotificationManager passed here is the same object injected into the
          // Application and MainActivity, and the DataStore is the one AuthRepository uses.
          case 5: // com.dormevia.app.core.state.AppState 
          return (T) new AppState(singletonCImpl.analyticsTrackerProvider.get(), singletonCImpl.crashlyticsTrackerProvider.get(), singletonCImpl.userDataStoreProvider.get(), singletonCImpl.pushNotificationManagerProvider.get(), singletonCImpl.provideDataStoreProvider.get());

          case 6: // com.dormevia.app.core.analytics.AnalyticsTracker 
          return (T) new AnalyticsTracker(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          // Combines three sources. AgentRepository (id 9) is built from the same cached WalletApi
          // (id 8), so UserDataStore and the repository work on one WalletApi object.
          case 7: // com.dormevia.app.core.state.UserDataStore 
          return (T) new UserDataStore(singletonCImpl.provideWalletApiProvider.get(), singletonCImpl.provideAgentRepositoryProvider.get(), singletonCImpl.provideScoreDetailRepositoryProvider.get());

          case 8: // com.dormevia.app.core.network.WalletApi 
          return (T) AppModule_ProvideWalletApiFactory.provideWalletApi(singletonCImpl.provideHttpClientProvider.get());

          // Built from WalletApi rather than from HttpClient directly, so it shares the WalletApi
          // instance with UserDataStore and the ViewModels.
          case 9: // com.dormevia.app.core.agents.AgentRepository 
          return (T) AppModule_ProvideAgentRepositoryFactory.provideAgentRepository(singletonCImpl.provideWalletApiProvider.get());

          case 10: // com.dormevia.app.core.score.ScoreDetailRepository 
          return (T) AppModule_ProvideScoreDetailRepositoryFactory.provideScoreDetailRepository(singletonCImpl.provideHttpClientProvider.get());

          // Built from the application Context. The cached result is the one DataStore object
          // handed to every consumer named on its field.
          case 11: // androidx.datastore.core.DataStore<androidx.datastore.preferences.core.Preferences> 
          return (T) AppModule_ProvideDataStoreFactory.provideDataStore(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 12: // com.dormevia.app.core.auth.AuthRepository 
          // Reads the signing session (id 13), which in turn reads the DataStore (id 11) and
          // WalletConnectManager (id 14). The DataStore passed here is the same cached object the
          // session receives.
          return (T) AppModule_ProvideAuthRepositoryFactory.provideAuthRepository(singletonCImpl.provideHttpClientProvider.get(), singletonCImpl.provideDataStoreProvider.get(), singletonCImpl.provideWalletSigningSessionProvider.get());

          case 13: // com.dormevia.app.core.wallet.WalletSigningSession 
          // Needs the cached WalletConnectManager, so a first request here also builds that
          // manager from the application Context.
          return (T) AppModule_ProvideWalletSigningSessionFactory.provideWalletSigningSession(singletonCImpl.provideDataStoreProvider.get(), singletonCImpl.provideWalletConnectProvider.get());

          case 14: // com.dormevia.app.core.wallet.WalletConnectManager 
          // Built from the application Context only. The cached manager is shared by the signing
          // session, the transaction service and LoginViewModel.
          return (T) AppModule_ProvideWalletConnectFactory.provideWalletConnect(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 15: // com.dormevia.app.core.auth.SocialAuthHelper 
          // Built from the cached AuthRepository, so its first get() can trigger the whole auth
          // chain (HttpClient, DataStore, signing session, WalletConnectManager).
          return (T) AppModule_ProvideSocialAuthFactory.provideSocialAuth(singletonCImpl.provideAuthRepositoryProvider.get());

          case 16: // com.dormevia.app.core.auth.SocialLinkCoordinator 
          // No arguments. Its value comes from being cached: MainActivity and ProfileViewModel
          // receive one shared coordinator.
          return (T) new SocialLinkCoordinator();

          case 17: // com.dormevia.app.core.auth.OAuthSession 
          // No arguments. Cached, so MainActivity and LoginViewModel work with one shared OAuth
          // session object.
          return (T) new OAuthSession();

          case 18: // com.dormevia.app.core.auth.SocialLinkService 
          // Both arguments come from the same cached auth chain: the SocialAuthHelper was itself
          // built from the AuthRepository passed alongside it.
          return (T) new SocialLinkService(singletonCImpl.provideAuthRepositoryProvider.get(), singletonCImpl.provideSocialAuthProvider.get());

          case 19: // com.dormevia.app.core.network.AgentBuilderApi 
          return (T) AppModule_ProvideAgentBuilderApiFactory.provideAgentBuilderApi(singletonCImpl.provideHttpClientProvider.get());

          case 20: // com.dormevia.app.core.network.AgentChatApi 
          // Unlike most API objects, this one takes the raw OkHttpClient rather than the
          // HttpClient wrapper.
          return (T) AppModule_ProvideAgentChatApiFactory.provideAgentChatApi(singletonCImpl.provideOkHttpProvider.get());

          case 21: // com.dormevia.app.core.network.InvestmentApi 
          return (T) new InvestmentApi(singletonCImpl.provideHttpClientProvider.get());

          case 22: // com.dormevia.app.core.network.TradingAgentFundingApi 
          return (T) AppModule_ProvideTradingAgentFundingApiFactory.provideTradingAgentFundingApi(singletonCImpl.provideHttpClientProvider.get());

          case 23: // com.dormevia.app.core.wallet.TradingAgentOnChainService 
          // The transaction service (id 25) also reads the RPC client (id 24), so both arguments
          // here rest on one EVMRPCClient object.
          return (T) AppModule_ProvideTradingOnChainFactory.provideTradingOnChain(singletonCImpl.provideEvmRpcProvider.get(), singletonCImpl.provideEvmTxProvider.get());

          case 24: // com.dormevia.app.core.wallet.EVMRPCClient 
          return (T) AppModule_ProvideEvmRpcFactory.provideEvmRpc(singletonCImpl.provideOkHttpProvider.get());

          case 25: // com.dormevia.app.core.wallet.EVMWalletTransactionService 
          // The four inputs are shared elsewhere: WalletConnectManager and the signing session
          // with LoginViewModel, the session also with AuthRepository and MainActivity, and the
          // storage with LocalWalletSigner and WalletViewModel.
          return (T) AppModule_ProvideEvmTxFactory.provideEvmTx(singletonCImpl.provideEvmRpcProvider.get(), singletonCImpl.provideSecureWalletStorageProvider.get(), singletonCImpl.provideWalletConnectProvider.get(), singletonCImpl.provideWalletSigningSessionProvider.get());

          case 26: // com.dormevia.app.core.wallet.SecureWalletStorage 
          // Built from the application Context. Being cached, the same storage object backs the
          // transaction service, LocalWalletSigner, LoginViewModel and WalletViewModel.
          return (T) AppModule_ProvideSecureWalletStorageFactory.provideSecureWalletStorage(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 27: // com.dormevia.app.core.network.AgentSubscriptionApi 
          return (T) AppModule_ProvideAgentSubscriptionApiFactory.provideAgentSubscriptionApi(singletonCImpl.provideHttpClientProvider.get());

          case 28: // com.dormevia.app.core.wallet.AgentTickerPayment 
          // Wraps the shared transaction service; AgentSubscriptionViewModel is its consumer.
          return (T) new AgentTickerPayment(singletonCImpl.provideEvmTxProvider.get());

          case 29: // com.dormevia.app.core.wallet.FinancialSwapService 
          // Reads the same RPC client and transaction service as the staking services, and is
          // shared by BLUAITradeViewModel, FinancialTradeViewModel, NodeViewModel and
          // StakingViewModel.
          return (T) AppModule_ProvideFinancialSwapFactory.provideFinancialSwap(singletonCImpl.provideEvmRpcProvider.get(), singletonCImpl.provideEvmTxProvider.get());

          case 30: // com.dormevia.app.core.network.AgentCommunityApi 
          return (T) new AgentCommunityApi(singletonCImpl.provideHttpClientProvider.get());

          case 31: // com.dormevia.app.core.wallet.FluidStakingService 
          // Takes the raw OkHttpClient as well as the RPC client and transaction service. The
          // cached result is shared by DashboardViewModel, FundsTransferViewModel and the two DeFi
          // claim and withdraw ViewModels.
          return (T) new FluidStakingService(singletonCImpl.provideOkHttpProvider.get(), singletonCImpl.provideEvmRpcProvider.get(), singletonCImpl.provideEvmTxProvider.get());

          case 32: // com.dormevia.app.core.wallet.DeFiDepositService 
          // Shared by DeFiUSDCDepositViewModel and FundsTransferViewModel.
          return (T) new DeFiDepositService(singletonCImpl.provideEvmRpcProvider.get(), singletonCImpl.provideEvmTxProvider.get());

          case 33: // com.dormevia.app.core.wallet.EthStakingService 
          // Besides the RPC client and transaction service it takes HttpClient.
          // EthStakingViewModel and EthWithdrawViewModel receive this same instance.
          return (T) new EthStakingService(singletonCImpl.provideEvmRpcProvider.get(), singletonCImpl.provideEvmTxProvider.get(), singletonCImpl.provideHttpClientProvider.get());

          case 34: // com.dormevia.app.core.wallet.SimpleBLUAIRewardService 
          return (T) AppModule_ProvideSimpleBLUAIRewardFactory.provideSimpleBLUAIReward(singletonCImpl.provideEvmRpcProvider.get(), singletonCImpl.provideEvmTxProvider.get());

          case 35: // com.dormevia.app.core.network.TokenPriceService 
          // Receives both the HttpClient wrapper and the OkHttpClient it wraps, which are the same
          // cached objects other services get.
          return (T) AppModule_ProvideTokenPriceServiceFactory.provideTokenPriceService(singletonCImpl.provideHttpClientProvider.get(), singletonCImpl.provideOkHttpProvider.get());

          case 36: // com.dormevia.app.data.repository.NodeRepository 
          // A first request builds NodeDataApi (id 37) and through it the shared HttpClient. The
          // cached repository is used by FinancialViewModel and NodeViewModel.
          return (T) new NodeRepository(singletonCImpl.provideNodeDataApiProvider.get());

          case 37: // com.dormevia.app.core.network.NodeDataApi 
          return (T) AppModule_ProvideNodeDataApiFactory.provideNodeDataApi(singletonCImpl.provideHttpClientProvider.get());

          case 38: // com.dormevia.app.core.auth.GoogleSignInHelper 
          // Built from the application Context. LoginViewModel and ProfileViewModel share this one
          // helper.
          return (T) AppModule_ProvideGoogleSignInFactory.provideGoogleSignIn(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 39: // com.dormevia.app.core.network.NodeCommunityApi 
          return (T) AppModule_ProvideNodeCommunityApiFactory.provideNodeCommunityApi(singletonCImpl.provideHttpClientProvider.get());

          case 40: // com.dormevia.app.core.network.NodeOperationsApi 
          return (T) AppModule_ProvideNodeOperationsApiFactory.provideNodeOperationsApi(singletonCImpl.provideHttpClientProvider.get());

          case 41: // com.dormevia.app.core.network.ConsumerPointsApi 
          return (T) new ConsumerPointsApi(singletonCImpl.provideHttpClientProvider.get());

          case 42: // com.dormevia.app.core.wallet.LocalWalletSigner 
          // Reads the cached SecureWalletStorage, the same storage the transaction service uses,
          // so the two see one store.
          return (T) AppModule_ProvideLocalWalletSignerFactory.provideLocalWalletSigner(singletonCImpl.provideSecureWalletStorageProvider.get());

          case 43: // com.dormevia.app.core.config.ReleaseNotesService 
          // Takes both the application Context and the shared DataStore.
          return (T) new ReleaseNotesService(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.provideDataStoreProvider.get());

          case 44: // com.dormevia.app.core.network.StakingApi 
          return (T) AppModule_ProvideStakingApiFactory.provideStakingApi(singletonCImpl.provideHttpClientProvider.get());

          case 45: // com.dormevia.app.core.wallet.BLUAIStakingService 
          // Like ids 46 and 47, this service takes the cached RPC client and transaction service,
          // so all three staking services share those two objects.
          return (T) new BLUAIStakingService(singletonCImpl.provideEvmRpcProvider.get(), singletonCImpl.provideEvmTxProvider.get());

          case 46: // com.dormevia.app.core.wallet.BLUPStakingService 
          return (T) new BLUPStakingService(singletonCImpl.provideEvmRpcProvider.get(), singletonCImpl.provideEvmTxProvider.get());

          case 47: // com.dormevia.app.core.wallet.USDTStakingService 
          return (T) AppModule_ProvideUsdtStakingFactory.provideUsdtStaking(singletonCImpl.provideEvmRpcProvider.get(), singletonCImpl.provideEvmTxProvider.get());

          case 48: // com.dormevia.app.core.network.WalletTransferApi 
          return (T) AppModule_ProvideWalletTransferApiFactory.provideWalletTransferApi(singletonCImpl.provideHttpClientProvider.get());

          // Reached only if a provider were created with an id outside 0 to 48; the AssertionError
          // carries that id.
          default: throw new AssertionError(id);
        }
      }
    }
  }

  /**
   * Made by the root for each activity-retained component; it needs a SavedStateHandleHolder
   * before build() succeeds.
   */
  private static final class ActivityRetainedCBuilder implements DormeViaApplication_HiltComponents.ActivityRetainedC.Builder {
    private final SingletonCImpl singletonCImpl;

    private SavedStateHandleHolder savedStateHandleHolder;

    private ActivityRetainedCBuilder(SingletonCImpl singletonCImpl) {
      this.singletonCImpl = singletonCImpl;
    }

    @Override
    public ActivityRetainedCBuilder savedStateHandleHolder(
        SavedStateHandleHolder savedStateHandleHolder) {
      // checkNotNull throws at once on null, so a missing holder is reported at this call.
      this.savedStateHandleHolder = Preconditions.checkNotNull(savedStateHandleHolder);
      return this;
    }

    @Override
    public DormeViaApplication_HiltComponents.ActivityRetainedC build() {
      // Throws if the holder was never set; otherwise builds the retained component tied to this
      // root.
      Preconditions.checkBuilderRequirement(savedStateHandleHolder, SavedStateHandleHolder.class);
      return new ActivityRetainedCImpl(singletonCImpl, savedStateHandleHolder);
    }
  }

  /**
   * Component for Hilt's activity-retained scope. Its one cached binding is the retained
   * lifecycle, and it passes itself to each activity and ViewModel builder it creates so they hang
   * under this scope.
   */
  private static final class ActivityRetainedCImpl extends DormeViaApplication_HiltComponents.ActivityRetainedC {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl = this;

    private Provider<ActivityRetainedLifecycle> provideActivityRetainedLifecycleProvider;

    private ActivityRetainedCImpl(SingletonCImpl singletonCImpl,
        SavedStateHandleHolder savedStateHandleHolderParam) {
      this.singletonCImpl = singletonCImpl;
      initialize(savedStateHandleHolderParam);

    }

    @SuppressWarnings("unchecked")
    private void initialize(final SavedStateHandleHolder savedStateHandleHolderParam) {
      // DoubleCheck makes the lifecycle object single per retained component; a new retained
      // component gets its own lifecycle object.
      this.provideActivityRetainedLifecycleProvider = DoubleCheck.provider(new SwitchingProvider<ActivityRetainedLifecycle>(singletonCImpl, activityRetainedCImpl, 0));
    }

    @Override
    public ActivityComponentBuilder activityComponentBuilder() {
      // A new builder per call; activity components made from it share this retained component and
      // the root.
      return new ActivityCBuilder(singletonCImpl, activityRetainedCImpl);
    }

    @Override
    public ActivityRetainedLifecycle getActivityRetainedLifecycle() {
      // The first call creates the lifecycle object through the Hilt factory, and later calls
      // return the cached one.
      return provideActivityRetainedLifecycleProvider.get();
    }

    /**
     * Same id dispatch as the root's provider, with only case 0 defined for this component.
     */
    private static final class SwitchingProvider<T> implements Provider<T> {
      private final SingletonCImpl singletonCImpl;

      private final ActivityRetainedCImpl activityRetainedCImpl;

      private final int id;

      SwitchingProvider(SingletonCImpl singletonCImpl, ActivityRetainedCImpl activityRetainedCImpl,
          int id) {
        this.singletonCImpl = singletonCImpl;
        this.activityRetainedCImpl = activityRetainedCImpl;
        this.id = id;
      }

      @SuppressWarnings("unchecked")
      @Override
      public T get() {
        switch (id) {
          case 0: // dagger.hilt.android.ActivityRetainedLifecycle 
          return (T) ActivityRetainedComponentManager_LifecycleModule_ProvideActivityRetainedLifecycleFactory.provideActivityRetainedLifecycle();

          // Any id other than 0 ends here with an AssertionError carrying the id.
          default: throw new AssertionError(id);
        }
      }
    }
  }

  /**
   * Made per activity; build() requires the Activity to have been supplied.
   */
  private static final class ActivityCBuilder implements DormeViaApplication_HiltComponents.ActivityC.Builder {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private Activity activity;

    private ActivityCBuilder(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
    }

    @Override
    public ActivityCBuilder activity(Activity activity) {
      this.activity = Preconditions.checkNotNull(activity);
      return this;
    }

    @Override
    public DormeViaApplication_HiltComponents.ActivityC build() {
      // Throws if no Activity was given; otherwise creates the activity component under the same
      // root and retained component.
      Preconditions.checkBuilderRequirement(activity, Activity.class);
      return new ActivityCImpl(singletonCImpl, activityRetainedCImpl, activity);
    }
  }

  /**
   * Activity-level component with no cached bindings of its own. Everything it injects comes from
   * the root, so activities built under different retained components still share app-wide
   * services.
   */
  private static final class ActivityCImpl extends DormeViaApplication_HiltComponents.ActivityC {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private final ActivityCImpl activityCImpl = this;

    private ActivityCImpl(SingletonCImpl singletonCImpl, ActivityRetainedCImpl activityRetainedCImpl,
        Activity activityParam) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;


    }

    @Override
    public void injectMainActivity(MainActivity mainActivity) {
      // Entry point for injecting MainActivity; the helper below sets its fields.
      injectMainActivity2(mainActivity);
    }

    @Override
    public DefaultViewModelFactories.InternalFactoryFactory getHiltInternalFactoryFactory() {
      return DefaultViewModelFactories_InternalFactoryFactory_Factory.newInstance(getViewModelKeys(), new ViewModelCBuilder(singletonCImpl, activityRetainedCImpl));
    }

    @Override
    public Map<Class<?>, Boolean> getViewModelKeys() {
      return LazyClassKeyMap.<Boolean>of(ImmutableMap.<String, Boolean>builderWithExpectedSize(32).put(AgentBuilderViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, AgentBuilderViewModel_HiltModules.KeyModule.provide()).put(AgentChatViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, AgentChatViewModel_HiltModules.KeyModule.provide()).put(AgentSubscriptionPurchaseViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, AgentSubscriptionPurchaseViewModel_HiltModules.KeyModule.provide()).put(AgentSubscriptionViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, AgentSubscriptionViewModel_HiltModules.KeyModule.provide()).put(BLUAITradeViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, BLUAITradeViewModel_HiltModules.KeyModule.provide()).put(BluprintViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, BluprintViewModel_HiltModules.KeyModule.provide()).put(CommunityViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, CommunityViewModel_HiltModules.KeyModule.provide()).put(DashboardViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, DashboardViewModel_HiltModules.KeyModule.provide()).put(DeFiUSDCClaimViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, DeFiUSDCClaimViewModel_HiltModules.KeyModule.provide()).put(DeFiUSDCDepositViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, DeFiUSDCDepositViewModel_HiltModules.KeyModule.provide()).put(DeFiUSDCWithdrawViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, DeFiUSDCWithdrawViewModel_HiltModules.KeyModule.provide()).put(EthStakingViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, EthStakingViewModel_HiltModules.KeyModule.provide()).put(EthWithdrawViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, EthWithdrawViewModel_HiltModules.KeyModule.provide()).put(ExploreViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, ExploreViewModel_HiltModules.KeyModule.provide()).put(FinancialTradeViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, FinancialTradeViewModel_HiltModules.KeyModule.provide()).put(FinancialViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, FinancialViewModel_HiltModules.KeyModule.provide()).put(FundsTransferViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, FundsTransferViewModel_HiltModules.KeyModule.provide()).put(HeaderProfileViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, HeaderProfileViewModel_HiltModules.KeyModule.provide()).put(LoginViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, LoginViewModel_HiltModules.KeyModule.provide()).put(NodeViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, NodeViewModel_HiltModules.KeyModule.provide()).put(NotificationsViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, NotificationsViewModel_HiltModules.KeyModule.provide()).put(OnboardingViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, OnboardingViewModel_HiltModules.KeyModule.provide()).put(PrivateKeyViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, PrivateKeyViewModel_HiltModules.KeyModule.provide()).put(ProfileViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, ProfileViewModel_HiltModules.KeyModule.provide()).put(ReleaseNotesViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, ReleaseNotesViewModel_HiltModules.KeyModule.provide()).put(StakingViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, StakingViewModel_HiltModules.KeyModule.provide()).put(TradingAgentDepositViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, TradingAgentDepositViewModel_HiltModules.KeyModule.provide()).put(TradingAgentWithdrawViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, TradingAgentWithdrawViewModel_HiltModules.KeyModule.provide()).put(USDTClaimViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, USDTClaimViewModel_HiltModules.KeyModule.provide()).put(USDTStakingViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, USDTStakingViewModel_HiltModules.KeyModule.provide()).put(WalletTransferViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, WalletTransferViewModel_HiltModules.KeyModule.provide()).put(WalletViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, WalletViewModel_HiltModules.KeyModule.provide()).build());
    }

    @Override
    public ViewModelComponentBuilder getViewModelComponentBuilder() {
      return new ViewModelCBuilder(singletonCImpl, activityRetainedCImpl);
    }

    @Override
    public FragmentComponentBuilder fragmentComponentBuilder() {
      return new FragmentCBuilder(singletonCImpl, activityRetainedCImpl, activityCImpl);
    }

    @Override
    public ViewComponentBuilder viewComponentBuilder() {
      return new ViewCBuilder(singletonCImpl, activityRetainedCImpl, activityCImpl);
    }

    /**
     * Fills nine fields in a fixed order, all from root providers. AppState comes first, so its
     * get() builds any of analytics, crashlytics, user data, notifications and DataStore not yet
     * built before the auth objects are requested. All values are app-wide, so a recreated
     * MainActivity receives the same instances.
     */
    private MainActivity injectMainActivity2(MainActivity instance) {
      MainActivity_MembersInjector.injectAppState(instance, singletonCImpl.appStateProvider.get());
      MainActivity_MembersInjector.injectCrashlytics(instance, singletonCImpl.crashlyticsTrackerProvider.get());
      MainActivity_MembersInjector.injectAuthRepository(instance, singletonCImpl.provideAuthRepositoryProvider.get());
      MainActivity_MembersInjector.injectSigningSession(instance, singletonCImpl.provideWalletSigningSessionProvider.get());
      MainActivity_MembersInjector.injectSocialAuth(instance, singletonCImpl.provideSocialAuthProvider.get());
      MainActivity_MembersInjector.injectSocialLinkCoordinator(instance, singletonCImpl.socialLinkCoordinatorProvider.get());
      MainActivity_MembersInjector.injectOauthSession(instance, singletonCImpl.oAuthSessionProvider.get());
      MainActivity_MembersInjector.injectSocialLinkService(instance, singletonCImpl.socialLinkServiceProvider.get());
      MainActivity_MembersInjector.injectPushNotificationManager(instance, singletonCImpl.pushNotificationManagerProvider.get());
      return instance;
    }
  }

  /**
   * Collects the two inputs Hilt supplies when it creates a ViewModel; build() needs both.
   */
  private static final class ViewModelCBuilder implements DormeViaApplication_HiltComponents.ViewModelC.Builder {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private SavedStateHandle savedStateHandle;

    private ViewModelLifecycle viewModelLifecycle;

    private ViewModelCBuilder(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
    }

    @Override
    public ViewModelCBuilder savedStateHandle(SavedStateHandle handle) {
      // checkNotNull throws at once on a null handle.
      this.savedStateHandle = Preconditions.checkNotNull(handle);
      return this;
    }

    @Override
    public ViewModelCBuilder viewModelLifecycle(ViewModelLifecycle viewModelLifecycle) {
      // checkNotNull throws at once on a null lifecycle.
      this.viewModelLifecycle = Preconditions.checkNotNull(viewModelLifecycle);
      return this;
    }

    @Override
    public DormeViaApplication_HiltComponents.ViewModelC build() {
      // Both requirements are checked before construction, so a component is never created with
      // either input missing.
      Preconditions.checkBuilderRequirement(savedStateHandle, SavedStateHandle.class);
      Preconditions.checkBuilderRequirement(viewModelLifecycle, ViewModelLifecycle.class);
      return new ViewModelCImpl(singletonCImpl, activityRetainedCImpl, savedStateHandle, viewModelLifecycle);
    }
  }

  /**
   * Component Hilt builds for a ViewModel request. Its providers are plain SwitchingProviders with
   * no DoubleCheck, so each get() makes a new ViewModel, while every service passed in is the
   * root's cached object.
   */
  private static final class ViewModelCImpl extends DormeViaApplication_HiltComponents.ViewModelC {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private final ViewModelCImpl viewModelCImpl = this;

    private Provider<AgentBuilderViewModel> agentBuilderViewModelProvider;

    private Provider<AgentChatViewModel> agentChatViewModelProvider;

    private Provider<AgentSubscriptionPurchaseViewModel> agentSubscriptionPurchaseViewModelProvider;

    private Provider<AgentSubscriptionViewModel> agentSubscriptionViewModelProvider;

    private Provider<BLUAITradeViewModel> bLUAITradeViewModelProvider;

    private Provider<BluprintViewModel> bluprintViewModelProvider;

    private Provider<CommunityViewModel> communityViewModelProvider;

    private Provider<DashboardViewModel> dashboardViewModelProvider;

    private Provider<DeFiUSDCClaimViewModel> deFiUSDCClaimViewModelProvider;

    private Provider<DeFiUSDCDepositViewModel> deFiUSDCDepositViewModelProvider;

    private Provider<DeFiUSDCWithdrawViewModel> deFiUSDCWithdrawViewModelProvider;

    private Provider<EthStakingViewModel> ethStakingViewModelProvider;

    private Provider<EthWithdrawViewModel> ethWithdrawViewModelProvider;

    private Provider<ExploreViewModel> exploreViewModelProvider;

    private Provider<FinancialTradeViewModel> financialTradeViewModelProvider;

    private Provider<FinancialViewModel> financialViewModelProvider;

    private Provider<FundsTransferViewModel> fundsTransferViewModelProvider;

    private Provider<HeaderProfileViewModel> headerProfileViewModelProvider;

    private Provider<LoginViewModel> loginViewModelProvider;

    private Provider<NodeViewModel> nodeViewModelProvider;

    private Provider<NotificationsViewModel> notificationsViewModelProvider;

    private Provider<OnboardingViewModel> onboardingViewModelProvider;

    private Provider<PrivateKeyViewModel> privateKeyViewModelProvider;

    private Provider<ProfileViewModel> profileViewModelProvider;

    private Provider<ReleaseNotesViewModel> releaseNotesViewModelProvider;

    private Provider<StakingViewModel> stakingViewModelProvider;

    private Provider<TradingAgentDepositViewModel> tradingAgentDepositViewModelProvider;

    private Provider<TradingAgentWithdrawViewModel> tradingAgentWithdrawViewModelProvider;

    private Provider<USDTClaimViewModel> uSDTClaimViewModelProvider;

    private Provider<USDTStakingViewModel> uSDTStakingViewModelProvider;

    private Provider<WalletTransferViewModel> walletTransferViewModelProvider;

    private Provider<WalletViewModel> walletViewModelProvider;

    private ViewModelCImpl(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl, SavedStateHandle savedStateHandleParam,
        ViewModelLifecycle viewModelLifecycleParam) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
      initialize(savedStateHandleParam, viewModelLifecycleParam);
      initialize2(savedStateHandleParam, viewModelLifecycleParam);

    }

    /**
     * No DoubleCheck here. Ids 0 to 24 select cases in this component's SwitchingProvider and
     * follow the alphabetical order of the map entries.
     */
    @SuppressWarnings("unchecked")
    private void initialize(final SavedStateHandle savedStateHandleParam,
        final ViewModelLifecycle viewModelLifecycleParam) {
      this.agentBuilderViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 0);
      this.agentChatViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 1);
      this.agentSubscriptionPurchaseViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 2);
      this.agentSubscriptionViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 3);
      this.bLUAITradeViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 4);
      this.bluprintViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 5);
      this.communityViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 6);
      this.dashboardViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 7);
      this.deFiUSDCClaimViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 8);
      this.deFiUSDCDepositViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 9);
      this.deFiUSDCWithdrawViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 10);
      this.ethStakingViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 11);
      this.ethWithdrawViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 12);
      this.exploreViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 13);
      this.financialTradeViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 14);
      this.financialViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 15);
      this.fundsTransferViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 16);
      this.headerProfileViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 17);
      this.loginViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 18);
      this.nodeViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 19);
      this.notificationsViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 20);
      this.onboardingViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 21);
      this.privateKeyViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 22);
      this.profileViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 23);
      this.releaseNotesViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 24);
    }

    /**
     * Assigns ids 25 to 31, completing the 32 providers; the constructor runs it right after
     * initialize, before the component is returned.
     */
    @SuppressWarnings("unchecked")
    private void initialize2(final SavedStateHandle savedStateHandleParam,
        final ViewModelLifecycle viewModelLifecycleParam) {
      this.stakingViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 25);
      this.tradingAgentDepositViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 26);
      this.tradingAgentWithdrawViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 27);
      this.uSDTClaimViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 28);
      this.uSDTStakingViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 29);
      this.walletTransferViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 30);
      this.walletViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 31);
    }

    @Override
    public Map<Class<?>, javax.inject.Provider<ViewModel>> getHiltViewModelMap() {
      return LazyClassKeyMap.<javax.inject.Provider<ViewModel>>of(ImmutableMap.<String, javax.inject.Provider<ViewModel>>builderWithExpectedSize(32).put(AgentBuilderViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) agentBuilderViewModelProvider)).put(AgentChatViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) agentChatViewModelProvider)).put(AgentSubscriptionPurchaseViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) agentSubscriptionPurchaseViewModelProvider)).put(AgentSubscriptionViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) agentSubscriptionViewModelProvider)).put(BLUAITradeViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) bLUAITradeViewModelProvider)).put(BluprintViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) bluprintViewModelProvider)).put(CommunityViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) communityViewModelProvider)).put(DashboardViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) dashboardViewModelProvider)).put(DeFiUSDCClaimViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) deFiUSDCClaimViewModelProvider)).put(DeFiUSDCDepositViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) deFiUSDCDepositViewModelProvider)).put(DeFiUSDCWithdrawViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) deFiUSDCWithdrawViewModelProvider)).put(EthStakingViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) ethStakingViewModelProvider)).put(EthWithdrawViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) ethWithdrawViewModelProvider)).put(ExploreViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) exploreViewModelProvider)).put(FinancialTradeViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) financialTradeViewModelProvider)).put(FinancialViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) financialViewModelProvider)).put(FundsTransferViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) fundsTransferViewModelProvider)).put(HeaderProfileViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) headerProfileViewModelProvider)).put(LoginViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) loginViewModelProvider)).put(NodeViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) nodeViewModelProvider)).put(NotificationsViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) notificationsViewModelProvider)).put(OnboardingViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) onboardingViewModelProvider)).put(PrivateKeyViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) privateKeyViewModelProvider)).put(ProfileViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) profileViewModelProvider)).put(ReleaseNotesViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) releaseNotesViewModelProvider)).put(StakingViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) stakingViewModelProvider)).put(TradingAgentDepositViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) tradingAgentDepositViewModelProvider)).put(TradingAgentWithdrawViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) tradingAgentWithdrawViewModelProvider)).put(USDTClaimViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) uSDTClaimViewModelProvider)).put(USDTStakingViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) uSDTStakingViewModelProvider)).put(WalletTransferViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) walletTransferViewModelProvider)).put(WalletViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) walletViewModelProvider)).build());
    }

    @Override
    public Map<Class<?>, Object> getHiltViewModelAssistedMap() {
      return ImmutableMap.<Class<?>, Object>of();
    }

    /**
     * Per-ViewModel dispatch. It keeps references to the root, retained and ViewModel components,
     * and the cases shown read only from the root.
     */
    private static final class SwitchingProvider<T> implements Provider<T> {
      private final SingletonCImpl singletonCImpl;

      private final ActivityRetainedCImpl activityRetainedCImpl;

      private final ViewModelCImpl viewModelCImpl;

      /**
       * Selects the ViewModel case; values 0 to 31 are assigned.
       */
      private final int id;

      SwitchingProvider(SingletonCImpl singletonCImpl, ActivityRetainedCImpl activityRetainedCImpl,
          ViewModelCImpl viewModelCImpl, int id) {
        this.singletonCImpl = singletonCImpl;
        this.activityRetainedCImpl = activityRetainedCImpl;
        this.viewModelCImpl = viewModelCImpl;
        this.id = id;
      }

      @SuppressWarnings("unchecked")
      @Override
      public T get() {
        // Each case calls new, so nothing is cached at this level. The services passed to a case
        // are the root's cached objects, so two ViewModels that take the same service share one
        // instance.
        switch (id) {
          case 0: // com.dormevia.app.feature.agentbuilder.AgentBuilderViewModel 
          return (T) new AgentBuilderViewModel(singletonCImpl.provideAgentBuilderApiProvider.get(), singletonCImpl.provideAgentRepositoryProvider.get(), singletonCImpl.analyticsTrackerProvider.get());

          case 1: // com.dormevia.app.feature.agentchat.AgentChatViewModel 
          // Receives AppState, so if nothing has requested it yet, this first construction builds
          // AppState and its dependency chain.
          return (T) new AgentChatViewModel(singletonCImpl.provideAgentChatApiProvider.get(), singletonCImpl.investmentApiProvider.get(), singletonCImpl.provideTradingAgentFundingApiProvider.get(), singletonCImpl.provideTradingOnChainProvider.get(), singletonCImpl.analyticsTrackerProvider.get(), singletonCImpl.appStateProvider.get());

          case 2: // com.dormevia.app.feature.payments.AgentSubscriptionPurchaseViewModel 
          return (T) new AgentSubscriptionPurchaseViewModel(singletonCImpl.provideAgentSubscriptionApiProvider.get(), singletonCImpl.provideEvmTxProvider.get(), singletonCImpl.analyticsTrackerProvider.get());

          case 3: // com.dormevia.app.feature.agentbuilder.AgentSubscriptionViewModel 
          // Shares the AgentBuilderApi instance with AgentBuilderViewModel and uses the ticker
          // payment built on the shared transaction service.
          return (T) new AgentSubscriptionViewModel(singletonCImpl.provideAgentBuilderApiProvider.get(), singletonCImpl.agentTickerPaymentProvider.get());

          case 4: // com.dormevia.app.feature.financial.BLUAITradeViewModel 
          return (T) new BLUAITradeViewModel(singletonCImpl.provideFinancialSwapProvider.get());

          case 5: // com.dormevia.app.feature.bluprint.BluprintViewModel 
          return (T) new BluprintViewModel(singletonCImpl.provideWalletApiProvider.get(), singletonCImpl.provideAgentRepositoryProvider.get(), singletonCImpl.analyticsTrackerProvider.get());

          case 6: // com.dormevia.app.feature.community.CommunityViewModel 
          return (T) new CommunityViewModel(singletonCImpl.agentCommunityApiProvider.get());

          case 7: // com.dormevia.app.feature.dashboard.DashboardViewModel 
          // Takes seven cached services; its FluidStakingService is the same object the DeFi claim
          // and withdraw ViewModels and FundsTransferViewModel receive.
          return (T) new DashboardViewModel(singletonCImpl.provideWalletApiProvider.get(), singletonCImpl.provideAgentRepositoryProvider.get(), singletonCImpl.provideTradingAgentFundingApiProvider.get(), singletonCImpl.fluidStakingServiceProvider.get(), singletonCImpl.provideAgentChatApiProvider.get(), singletonCImpl.userDataStoreProvider.get(), singletonCImpl.analyticsTrackerProvider.get());

          case 8: // com.dormevia.app.feature.agentchat.DeFiUSDCClaimViewModel 
          // The claim (case 8) and withdraw (case 10) ViewModels wrap the same cached
          // FluidStakingService.
          return (T) new DeFiUSDCClaimViewModel(singletonCImpl.fluidStakingServiceProvider.get());

          case 9: // com.dormevia.app.feature.agentchat.DeFiUSDCDepositViewModel 
          return (T) new DeFiUSDCDepositViewModel(singletonCImpl.deFiDepositServiceProvider.get(), singletonCImpl.analyticsTrackerProvider.get());

          case 10: // com.dormevia.app.feature.agentchat.DeFiUSDCWithdrawViewModel 
          return (T) new DeFiUSDCWithdrawViewModel(singletonCImpl.fluidStakingServiceProvider.get());

          case 11: // com.dormevia.app.feature.agentchat.EthStakingViewModel 
          // The staking (case 11) and withdraw (case 12) ViewModels share one cached
          // EthStakingService.
          return (T) new EthStakingViewModel(singletonCImpl.ethStakingServiceProvider.get());

          case 12: // com.dormevia.app.feature.agentchat.EthWithdrawViewModel 
          return (T) new EthWithdrawViewModel(singletonCImpl.ethStakingServiceProvider.get());

          case 13: // com.dormevia.app.feature.explore.ExploreViewModel 
          return (T) new ExploreViewModel(singletonCImpl.provideWalletApiProvider.get(), singletonCImpl.provideAgentRepositoryProvider.get(), singletonCImpl.userDataStoreProvider.get(), singletonCImpl.analyticsTrackerProvider.get());

          case 14: // com.dormevia.app.feature.financial.FinancialTradeViewModel 
          return (T) new FinancialTradeViewModel(singletonCImpl.provideFinancialSwapProvider.get());

          case 15: // com.dormevia.app.feature.financial.FinancialViewModel 
          // Takes eight cached services, including NodeRepository, which it shares with
          // NodeViewModel.
          return (T) new FinancialViewModel(singletonCImpl.provideWalletApiProvider.get(), singletonCImpl.provideSimpleBLUAIRewardProvider.get(), singletonCImpl.provideTokenPriceServiceProvider.get(), singletonCImpl.provideAgentRepositoryProvider.get(), singletonCImpl.provideTradingAgentFundingApiProvider.get(), singletonCImpl.nodeRepositoryProvider.get(), singletonCImpl.userDataStoreProvider.get(), singletonCImpl.analyticsTrackerProvider.get());

          case 16: // com.dormevia.app.feature.fundstransfer.FundsTransferViewModel 
          return (T) new FundsTransferViewModel(singletonCImpl.provideTradingAgentFundingApiProvider.get(), singletonCImpl.investmentApiProvider.get(), singletonCImpl.deFiDepositServiceProvider.get(), singletonCImpl.fluidStakingServiceProvider.get(), singletonCImpl.analyticsTrackerProvider.get(), singletonCImpl.appStateProvider.get());

          case 17: // com.dormevia.app.core.state.HeaderProfileViewModel 
          return (T) new HeaderProfileViewModel(singletonCImpl.provideWalletApiProvider.get(), singletonCImpl.userDataStoreProvider.get());

          case 18: // com.dormevia.app.feature.auth.LoginViewModel 
          // Its WalletConnectManager, signing session and secure storage are the same objects the
          // transaction service holds, so wallet state set up during login is the state later
          // transactions use.
          return (T) new LoginViewModel(singletonCImpl.provideAuthRepositoryProvider.get(), singletonCImpl.provideGoogleSignInProvider.get(), singletonCImpl.provideSocialAuthProvider.get(), singletonCImpl.oAuthSessionProvider.get(), singletonCImpl.provideWalletConnectProvider.get(), singletonCImpl.provideWalletSigningSessionProvider.get(), singletonCImpl.provideSecureWalletStorageProvider.get(), singletonCImpl.analyticsTrackerProvider.get());

          case 19: // com.dormevia.app.ui.screens.node.NodeViewModel 
          // Shares the swap service and transaction service with the staking and trading
          // ViewModels.
          return (T) new NodeViewModel(singletonCImpl.nodeRepositoryProvider.get(), singletonCImpl.provideNodeCommunityApiProvider.get(), singletonCImpl.provideNodeOperationsApiProvider.get(), singletonCImpl.consumerPointsApiProvider.get(), singletonCImpl.provideFinancialSwapProvider.get(), singletonCImpl.provideEvmTxProvider.get(), singletonCImpl.provideWalletApiProvider.get());

          case 20: // com.dormevia.app.feature.notifications.NotificationsViewModel 
          return (T) new NotificationsViewModel(singletonCImpl.notificationApiProvider.get(), singletonCImpl.pushNotificationManagerProvider.get());

          case 21: // com.dormevia.app.ui.onboarding.OnboardingViewModel 
          return (T) new OnboardingViewModel(singletonCImpl.provideDataStoreProvider.get());

          case 22: // com.dormevia.app.ui.util.PrivateKeyViewModel 
          // LocalWalletSigner and the transaction service both rest on the same cached
          // SecureWalletStorage.
          return (T) new PrivateKeyViewModel(singletonCImpl.provideLocalWalletSignerProvider.get(), singletonCImpl.provideEvmTxProvider.get());

          case 23: // com.dormevia.app.feature.account.ProfileViewModel 
          // Shares SocialLinkService and SocialLinkCoordinator with MainActivity, so linking state
          // set in either is held by one object.
          return (T) new ProfileViewModel(singletonCImpl.provideWalletApiProvider.get(), singletonCImpl.provideAuthRepositoryProvider.get(), singletonCImpl.socialLinkServiceProvider.get(), singletonCImpl.socialLinkCoordinatorProvider.get(), singletonCImpl.provideGoogleSignInProvider.get(), singletonCImpl.analyticsTrackerProvider.get());

          case 24: // com.dormevia.app.feature.account.ReleaseNotesViewModel 
          return (T) new ReleaseNotesViewModel(singletonCImpl.releaseNotesServiceProvider.get());

          case 25: // com.dormevia.app.feature.staking.StakingViewModel 
          // Takes both staking services plus the swap and transaction services shared with
          // NodeViewModel.
          return (T) new StakingViewModel(singletonCImpl.provideStakingApiProvider.get(), singletonCImpl.provideFinancialSwapProvider.get(), singletonCImpl.bLUAIStakingServiceProvider.get(), singletonCImpl.bLUPStakingServiceProvider.get(), singletonCImpl.provideEvmTxProvider.get(), singletonCImpl.provideWalletApiProvider.get(), singletonCImpl.analyticsTrackerProvider.get());

          case 26: // com.dormevia.app.feature.fundstransfer.TradingAgentDepositViewModel 
          // Receives AppState and the on-chain trading service that AgentChatViewModel also uses.
          return (T) new TradingAgentDepositViewModel(singletonCImpl.provideTradingAgentFundingApiProvider.get(), singletonCImpl.provideTradingOnChainProvider.get(), singletonCImpl.analyticsTrackerProvider.get(), singletonCImpl.appStateProvider.get());

          case 27: // com.dormevia.app.feature.fundstransfer.TradingAgentWithdrawViewModel 
          return (T) new TradingAgentWithdrawViewModel(singletonCImpl.provideTradingAgentFundingApiProvider.get(), singletonCImpl.analyticsTrackerProvider.get(), singletonCImpl.appStateProvider.get());

          case 28: // com.dormevia.app.feature.agentchat.USDTClaimViewModel 
          return (T) new USDTClaimViewModel(singletonCImpl.investmentApiProvider.get());

          case 29: // com.dormevia.app.feature.agentchat.USDTStakingViewModel 
          return (T) new USDTStakingViewModel(singletonCImpl.provideUsdtStakingProvider.get());

          case 30: // com.dormevia.app.feature.wallettransfer.WalletTransferViewModel 
          return (T) new WalletTransferViewModel(singletonCImpl.provideWalletTransferApiProvider.get());

          case 31: // com.dormevia.app.feature.wallet.WalletViewModel 
          // Takes the same cached SecureWalletStorage that the transaction service and
          // LocalWalletSigner use.
          return (T) new WalletViewModel(singletonCImpl.provideSecureWalletStorageProvider.get());

          // Reached only for an id outside 0 to 31; the AssertionError carries that id.
          default: throw new AssertionError(id);
        }
      }
    }
  }

  /**
   * Made by an activity component; build() requires the View.
   */
  private static final class ViewCBuilder implements DormeViaApplication_HiltComponents.ViewC.Builder {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private final ActivityCImpl activityCImpl;

    private View view;

    private ViewCBuilder(SingletonCImpl singletonCImpl, ActivityRetainedCImpl activityRetainedCImpl,
        ActivityCImpl activityCImpl) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
      this.activityCImpl = activityCImpl;
    }

    @Override
    public ViewCBuilder view(View view) {
      this.view = Preconditions.checkNotNull(view);
      return this;
    }

    @Override
    public DormeViaApplication_HiltComponents.ViewC build() {
      // Throws if no View was given; otherwise creates the view component under the three parents.
      Preconditions.checkBuilderRequirement(view, View.class);
      return new ViewCImpl(singletonCImpl, activityRetainedCImpl, activityCImpl, view);
    }
  }

  /**
   * Keeps references to its parent components and declares no bindings or injection methods of its
   * own.
   */
  private static final class ViewCImpl extends DormeViaApplication_HiltComponents.ViewC {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private final ActivityCImpl activityCImpl;

    private final ViewCImpl viewCImpl = this;

    private ViewCImpl(SingletonCImpl singletonCImpl, ActivityRetainedCImpl activityRetainedCImpl,
        ActivityCImpl activityCImpl, View viewParam) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
      this.activityCImpl = activityCImpl;


    }
  }

  /**
   * Made by an activity component; build() requires the Fragment.
   */
  private static final class FragmentCBuilder implements DormeViaApplication_HiltComponents.FragmentC.Builder {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private final ActivityCImpl activityCImpl;

    private Fragment fragment;

    private FragmentCBuilder(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl, ActivityCImpl activityCImpl) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
      this.activityCImpl = activityCImpl;
    }

    @Override
    public FragmentCBuilder fragment(Fragment fragment) {
      this.fragment = Preconditions.checkNotNull(fragment);
      return this;
    }

    @Override
    public DormeViaApplication_HiltComponents.FragmentC build() {
      // Throws if no Fragment was given; otherwise creates the fragment component.
      Preconditions.checkBuilderRequirement(fragment, Fragment.class);
      return new FragmentCImpl(singletonCImpl, activityRetainedCImpl, activityCImpl, fragment);
    }
  }

  /**
   * Fragment-level component with no cached bindings; its ViewModel factory and view builder both
   * come from its parents.
   */
  private static final class FragmentCImpl extends DormeViaApplication_HiltComponents.FragmentC {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private final ActivityCImpl activityCImpl;

    private final FragmentCImpl fragmentCImpl = this;

    private FragmentCImpl(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl, ActivityCImpl activityCImpl,
        Fragment fragmentParam) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
      this.activityCImpl = activityCImpl;


    }

    @Override
    public DefaultViewModelFactories.InternalFactoryFactory getHiltInternalFactoryFactory() {
      return activityCImpl.getHiltInternalFactoryFactory();
    }

    @Override
    public ViewWithFragmentComponentBuilder viewWithFragmentComponentBuilder() {
      return new ViewWithFragmentCBuilder(singletonCImpl, activityRetainedCImpl, activityCImpl, fragmentCImpl);
    }
  }

  /**
   * Made by a fragment component; build() requires the View.
   */
  private static final class ViewWithFragmentCBuilder implements DormeViaApplication_HiltComponents.ViewWithFragmentC.Builder {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private final ActivityCImpl activityCImpl;

    private final FragmentCImpl fragmentCImpl;

    private View view;

    private ViewWithFragmentCBuilder(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl, ActivityCImpl activityCImpl,
        FragmentCImpl fragmentCImpl) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
      this.activityCImpl = activityCImpl;
      this.fragmentCImpl = fragmentCImpl;
    }

    @Override
    public ViewWithFragmentCBuilder view(View view) {
      this.view = Preconditions.checkNotNull(view);
      return this;
    }

    @Override
    public DormeViaApplication_HiltComponents.ViewWithFragmentC build() {
      // Throws if no View was given; otherwise creates the component under all four parents.
      Preconditions.checkBuilderRequirement(view, View.class);
      return new ViewWithFragmentCImpl(singletonCImpl, activityRetainedCImpl, activityCImpl, fragmentCImpl, view);
    }
  }

  /**
   * Keeps references to all four parents and declares no bindings or injection methods of its own.
   */
  private static final class ViewWithFragmentCImpl extends DormeViaApplication_HiltComponents.ViewWithFragmentC {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private final ActivityCImpl activityCImpl;

    private final FragmentCImpl fragmentCImpl;

    private final ViewWithFragmentCImpl viewWithFragmentCImpl = this;

    private ViewWithFragmentCImpl(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl, ActivityCImpl activityCImpl,
        FragmentCImpl fragmentCImpl, View viewParam) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
      this.activityCImpl = activityCImpl;
      this.fragmentCImpl = fragmentCImpl;


    }
  }

  /**
   * Made by the root for each service; build() requires the Service.
   */
  private static final class ServiceCBuilder implements DormeViaApplication_HiltComponents.ServiceC.Builder {
    private final SingletonCImpl singletonCImpl;

    private Service service;

    private ServiceCBuilder(SingletonCImpl singletonCImpl) {
      this.singletonCImpl = singletonCImpl;
    }

    @Override
    public ServiceCBuilder service(Service service) {
      this.service = Preconditions.checkNotNull(service);
      return this;
    }

    @Override
    public DormeViaApplication_HiltComponents.ServiceC build() {
      // Throws if no Service was given; otherwise creates a service component attached directly to
      // the root.
      Preconditions.checkBuilderRequirement(service, Service.class);
      return new ServiceCImpl(singletonCImpl, service);
    }
  }

  /**
   * Service-level component with no cached bindings; it injects only from the root.
   */
  private static final class ServiceCImpl extends DormeViaApplication_HiltComponents.ServiceC {
    private final SingletonCImpl singletonCImpl;

    private final ServiceCImpl serviceCImpl = this;

    private ServiceCImpl(SingletonCImpl singletonCImpl, Service serviceParam) {
      this.singletonCImpl = singletonCImpl;


    }

    @Override
    public void injectDormeViaFirebaseMessagingService(
        DormeViaFirebaseMessagingService dormeViaFirebaseMessagingService) {
      injectDormeViaFirebaseMessagingService2(dormeViaFirebaseMessagingService);
    }

    /**
     * Gives the messaging service the same cached PushNotificationManager that the Application and
     * MainActivity hold. If nothing has requested it yet, the notification chain is built here.
     * Returns the same instance it was given.
     */
    private DormeViaFirebaseMessagingService injectDormeViaFirebaseMessagingService2(
        DormeViaFirebaseMessagingService instance) {
      DormeViaFirebaseMessagingService_MembersInjector.injectPush(instance, singletonCImpl.pushNotificationManagerProvider.get());
      return instance;
    }
  }
}
