/*
 * Builds SocialLinkService from an AuthRepository and a SocialAuthHelper. The helper is itself
 * constructed around an AuthRepository, so the service can reach a repository both directly and
 * through the helper.
 */
package com.dormevia.app.core.auth;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class SocialLinkService_Factory implements Factory<SocialLinkService> {
  private final Provider<AuthRepository> authRepositoryProvider;

  private final Provider<SocialAuthHelper> socialAuthProvider;

  public SocialLinkService_Factory(Provider<AuthRepository> authRepositoryProvider,
      Provider<SocialAuthHelper> socialAuthProvider) {
    this.authRepositoryProvider = authRepositoryProvider;
    this.socialAuthProvider = socialAuthProvider;
  }

  @Override
  public SocialLinkService get() {
    // Providers are resolved repository first and helper second, and a new service is returned on
    // each call.
    return newInstance(authRepositoryProvider.get(), socialAuthProvider.get());
  }

  public static SocialLinkService_Factory create(Provider<AuthRepository> authRepositoryProvider,
      Provider<SocialAuthHelper> socialAuthProvider) {
    return new SocialLinkService_Factory(authRepositoryProvider, socialAuthProvider);
  }

  public static SocialLinkService newInstance(AuthRepository authRepository,
      SocialAuthHelper socialAuth) {
    return new SocialLinkService(authRepository, socialAuth);
  }
}
