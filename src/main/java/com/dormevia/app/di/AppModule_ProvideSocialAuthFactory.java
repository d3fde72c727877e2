/*
 * Produces SocialAuthHelper instances for Dagger, each built from an AuthRepository taken from the
 * stored provider and passed to AppModule.INSTANCE.provideSocialAuth.
 */
package com.dormevia.app.di;

import com.dormevia.app.core.auth.AuthRepository;
import com.dormevia.app.core.auth.SocialAuthHelper;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class AppModule_ProvideSocialAuthFactory implements Factory<SocialAuthHelper> {
  private final Provider<AuthRepository> authRepositoryProvider;

  public AppModule_ProvideSocialAuthFactory(Provider<AuthRepository> authRepositoryProvider) {
    this.authRepositoryProvider = authRepositoryProvider;
  }

  @Override
  public SocialAuthHelper get() {
    // The repository provider is asked again on every call, and no helper is held between calls.
    return provideSocialAuth(authRepositoryProvider.get());
  }

  public static AppModule_ProvideSocialAuthFactory create(
      Provider<AuthRepository> authRepositoryProvider) {
    return new AppModule_ProvideSocialAuthFactory(authRepositoryProvider);
  }

  public static SocialAuthHelper provideSocialAuth(AuthRepository authRepository) {
    // A null helper from the module becomes a NullPointerException here.
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideSocialAuth(authRepository));
  }
}
