/*
 * Builds LoginViewModel objects for Dagger from eight injected dependencies covering
 * authentication, OAuth and social sign-in, wallet connection and signing, wallet storage and
 * analytics. The factory stores only providers, so nothing is resolved until get() runs; get()
 * then pulls one value from each provider and passes them to newInstance in a fixed order.
 * create() and the public constructor are equivalent ways to build the factory, and newInstance
 * lets callers supply the dependencies directly without providers.
 */
package com.dormevia.app.feature.auth;

import com.dormevia.app.core.analytics.AnalyticsTracker;
import com.dormevia.app.core.auth.AuthRepository;
import com.dormevia.app.core.auth.GoogleSignInHelper;
import com.dormevia.app.core.auth.OAuthSession;
import com.dormevia.app.core.auth.SocialAuthHelper;
import com.dormevia.app.core.wallet.SecureWalletStorage;
import com.dormevia.app.core.wallet.WalletConnectManager;
import com.dormevia.app.core.wallet.WalletSigningSession;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class LoginViewModel_Factory implements Factory<LoginViewModel> {
  /**
   * Each field holds a provider rather than a value, so every get() call obtains its dependency
   * according to that dependency's own scope.
   */
  private final Provider<AuthRepository> authRepositoryProvider;

  private final Provider<GoogleSignInHelper> googleSignInProvider;

  private final Provider<SocialAuthHelper> socialAuthProvider;

  private final Provider<OAuthSession> oauthSessionProvider;

  private final Provider<WalletConnectManager> walletConnectProvider;

  private final Provider<WalletSigningSession> signingSessionProvider;

  private final Provider<SecureWalletStorage> walletStorageProvider;

  private final Provider<AnalyticsTracker> analyticsProvider;

  public LoginViewModel_Factory(Provider<AuthRepository> authRepositoryProvider,
      Provider<GoogleSignInHelper> googleSignInProvider,
      Provider<SocialAuthHelper> socialAuthProvider,
      Provider<OAuthSession> oauthSessionProvider,
      Provider<WalletConnectManager> walletConnectProvider,
      Provider<WalletSigningSession> signingSessionProvider,
      Provider<SecureWalletStorage> walletStorageProvider,
      Provider<AnalyticsTracker> analyticsProvider) {
    this.authRepositoryProvider = authRepositoryProvider;
    this.googleSignInProvider = googleSignInProvider;
    this.socialAuthProvider = socialAuthProvider;
    this.oauthSessionProvider = oauthSessionProvider;
    this.walletConnectProvider = walletConnectProvider;
    this.signingSessionProvider = signingSessionProvider;
    this.walletStorageProvider = walletStorageProvider;
    this.analyticsProvider = analyticsProvider;
  }

  @Override
  public LoginViewModel get() {
    // Resolves all eight providers on each call, left to right, and returns a new view model; a
    // provider that throws stops construction before LoginViewModel is created.
    return newInstance(authRepositoryProvider.get(), googleSignInProvider.get(), socialAuthProvider.get(), oauthSessionProvider.get(), walletConnectProvider.get(), signingSessionProvider.get(), walletStorageProvider.get(), analyticsProvider.get());
  }

  public static LoginViewModel_Factory create(Provider<AuthRepository> authRepositoryProvider,
      Provider<GoogleSignInHelper> googleSignInProvider,
      Provider<SocialAuthHelper> socialAuthProvider,
      Provider<OAuthSession> oauthSessionProvider,
      Provider<WalletConnectManager> walletConnectProvider,
      Provider<WalletSigningSession> signingSessionProvider,
      Provider<SecureWalletStorage> walletStorageProvider,
      Provider<AnalyticsTracker> analyticsProvider) {
    // Adds no state of its own; it forwards the providers to the constructor in the same order.
    return new LoginViewModel_Factory(authRepositoryProvider, googleSignInProvider, socialAuthProvider, oauthSessionProvider, walletConnectProvider, signingSessionProvider, walletStorageProvider, analyticsProvider);
  }

  public static LoginViewModel newInstance(AuthRepository authRepository,
      GoogleSignInHelper googleSignIn, SocialAuthHelper socialAuth, OAuthSession oauthSession,
      WalletConnectManager walletConnect, WalletSigningSession signingSession,
      SecureWalletStorage walletStorage, AnalyticsTracker analytics) {
    // The eight parameter types are all distinct, so passing arguments in the wrong order fails to
    // compile rather than silently mixing up dependencies.
    return new LoginViewModel(authRepository, googleSignIn, socialAuth, oauthSession, walletConnect, signingSession, walletStorage, analytics);
  }
}
