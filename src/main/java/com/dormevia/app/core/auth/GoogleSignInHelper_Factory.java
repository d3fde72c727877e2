/*
 * Produces GoogleSignInHelper instances for Dagger, taking the Context from its provider on each
 * request.
 */
package com.dormevia.app.core.auth;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class GoogleSignInHelper_Factory implements Factory<GoogleSignInHelper> {
  private final Provider<Context> contextProvider;

  public GoogleSignInHelper_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public GoogleSignInHelper get() {
    return newInstance(contextProvider.get());
  }

  /**
   * The provider is stored without a check, so a null provider only fails later, with a
   * NullPointerException when get() runs.
   */
  public static GoogleSignInHelper_Factory create(Provider<Context> contextProvider) {
    return new GoogleSignInHelper_Factory(contextProvider);
  }

  public static GoogleSignInHelper newInstance(Context context) {
    return new GoogleSignInHelper(context);
  }
}
