package com.dormevia.app.di;

import android.content.Context;
import com.dormevia.app.core.auth.GoogleSignInHelper;

import dagger.internal.Preconditions;

public final class AppModule_ProvideGoogleSignInFactory {
  private AppModule_ProvideGoogleSignInFactory() {
  }

  public static GoogleSignInHelper provideGoogleSignIn(Context context) {
    // NullPointerException if the module returns null.
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideGoogleSignIn(context));
  }
}
