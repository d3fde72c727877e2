/*
 * Builds ProfileViewModel instances for the Dagger graph from six injected providers. The
 * constructor or create() only stores the providers. Each get() call pulls one value from every
 * provider and passes them to newInstance, which calls the ProfileViewModel constructor directly.
 * Whether those dependencies are shared or new on each call depends on how each Provider is bound,
 * not on this class, so two get() calls may or may not share a WalletApi or AuthRepository.
 */
package com.dormevia.app.feature.account;

import com.dormevia.app.core.analytics.AnalyticsTracker;
import com.dormevia.app.core.auth.AuthRepository;
import com.dormevia.app.core.auth.GoogleSignInHelper;
import com.dormevia.app.core.auth.SocialLinkCoordinator;
import com.dormevia.app.core.auth.SocialLinkService;
import com.dormevia.app.core.network.WalletApi;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class ProfileViewModel_Factory implements Factory<ProfileViewModel> {
  /**
   * The six provider fields are final and set once in the constructor. get() reads all of them on
   * every call, so a null provider passed in only fails later, with a NullPointerException when
   * get() runs.
   */
  private final Provider<WalletApi> walletApiProvider;

  private final Provider<AuthRepository> authRepositoryProvider;

  private final Provider<SocialLinkService> socialLinkServiceProvider;

  private final Provider<SocialLinkCoordinator> socialLinkCoordinatorProvider;

  private final Provider<GoogleSignInHelper> googleSignInHelperProvider;

  private final Provider<AnalyticsTracker> analyticsProvider;

  public ProfileViewModel_Factory(Provider<WalletApi> walletApiProvider,
      Provider<AuthRepository> authRepositoryProvider,
      Provider<SocialLinkService> socialLinkServiceProvider,
      Provider<SocialLinkCoordinator> socialLinkCoordinatorProvider,
      Provider<GoogleSignInHelper> googleSignInHelperProvider,
      Provider<AnalyticsTracker> analyticsProvider) {
    this.walletApiProvider = walletApiProvider;
    this.authRepositoryProvider = authRepositoryProvider;
    this.socialLinkServiceProvider = socialLinkServiceProvider;
    this.socialLinkCoordinatorProvider = socialLinkCoordinatorProvider;
    this.googleSignInHelperProvider = googleSignInHelperProvider;
    this.analyticsProvider = analyticsProvider;
  }

  @Override
  public ProfileViewModel get() {
    // Providers are resolved left to right, so walletApi is obtained first and analytics last. The
    // argument order must match newInstance and the ProfileViewModel constructor; swapping two
    // providers of different types would not compile, but the order still has to be kept in step
    // if the constructor changes.
    return newInstance(walletApiProvider.get(), authRepositoryProvider.get(), socialLinkServiceProvider.get(), socialLinkCoordinatorProvider.get(), googleSignInHelperProvider.get(), analyticsProvider.get());
  }

  /**
   * Static entry point with the same argument order as the constructor; it does nothing beyond
   * calling it.
   */
  public static ProfileViewModel_Factory create(Provider<WalletApi> walletApiProvider,
      Provider<AuthRepository> authRepositoryProvider,
      Provider<SocialLinkService> socialLinkServiceProvider,
      Provider<SocialLinkCoordinator> socialLinkCoordinatorProvider,
      Provider<GoogleSignInHelper> googleSignInHelperProvider,
      Provider<AnalyticsTracker> analyticsProvider) {
    return new ProfileViewModel_Factory(walletApiProvider, authRepositoryProvider, socialLinkServiceProvider, socialLinkCoordinatorProvider, googleSignInHelperProvider, analyticsProvider);
  }

  /**
   * Lets a caller that already holds resolved dependencies build the view model without any
   * providers or graph lookups.
   */
  public static ProfileViewModel newInstance(WalletApi walletApi, AuthRepository authRepository,
      SocialLinkService socialLinkService, SocialLinkCoordinator socialLinkCoordinator,
      GoogleSignInHelper googleSignInHelper, AnalyticsTracker analytics) {
    return new ProfileViewModel(walletApi, authRepository, socialLinkService, socialLinkCoordinator, googleSignInHelper, analytics);
  }
}
