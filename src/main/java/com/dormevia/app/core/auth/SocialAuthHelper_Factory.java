/*
 * Wires a SocialAuthHelper onto an AuthRepository for Dagger: get() resolves the repository from
 * its provider and passes it to the constructor.
 */
package com.dormevia.app.core.auth;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class SocialAuthHelper_Factory implements Factory<SocialAuthHelper> {
  private final Provider<AuthRepository> authRepositoryProvider;

  public SocialAuthHelper_Factory(Provider<AuthRepository> authRepositoryProvider) {
    this.authRepositoryProvider = authRepositoryProvider;
  }

  @Override
  public SocialAuthHelper get() {
    // Every call builds a new helper, and whether helpers share one repository depends on how that
    // provider is bound.
    return newInstance(authRepositoryProvider.get());
  }

  public static SocialAuthHelper_Factory create(Provider<AuthRepository> authRepositoryProvider) {
    return new SocialAuthHelper_Factory(authRepositoryProvider);
  }

  public static SocialAuthHelper newInstance(AuthRepository authRepository) {
    return new SocialAuthHelper(authRepository);
  }
}
