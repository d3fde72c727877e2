package com.dormevia.app;

import com.dormevia.app.core.auth.AuthRepository;
import com.dormevia.app.core.auth.OAuthSession;
import com.dormevia.app.core.auth.SocialAuthHelper;
import com.dormevia.app.core.auth.SocialLinkCoordinator;
import com.dormevia.app.core.auth.SocialLinkService;
import com.dormevia.app.core.crash.CrashlyticsTracker;
import com.dormevia.app.core.notifications.PushNotificationManager;
import com.dormevia.app.core.state.AppState;
import com.dormevia.app.core.wallet.WalletSigningSession;

/**
 * Fills the activity's injected fields; the activity component calls these once the activity
 * has a context.
 */
public final class MainActivity_MembersInjector {
  private MainActivity_MembersInjector() {
  }

  public static void injectAppState(MainActivity instance, AppState appState) {
    instance.appState = appState;
  }

  public static void injectCrashlytics(MainActivity instance, CrashlyticsTracker crashlytics) {
    instance.crashlytics = crashlytics;
  }

  public static void injectAuthRepository(MainActivity instance, AuthRepository authRepository) {
    instance.authRepository = authRepository;
  }

  public static void injectSigningSession(MainActivity instance, WalletSigningSession signingSession) {
    instance.signingSession = signingSession;
  }

  public static void injectSocialAuth(MainActivity instance, SocialAuthHelper socialAuth) {
    instance.socialAuth = socialAuth;
  }

  public static void injectSocialLinkCoordinator(MainActivity instance, SocialLinkCoordinator socialLinkCoordinator) {
    instance.socialLinkCoordinator = socialLinkCoordinator;
  }

  public static void injectOauthSession(MainActivity instance, OAuthSession oauthSession) {
    instance.oauthSession = oauthSession;
  }

  public static void injectSocialLinkService(MainActivity instance, SocialLinkService socialLinkService) {
    instance.socialLinkService = socialLinkService;
  }

  public static void injectPushNotificationManager(MainActivity instance, PushNotificationManager pushNotificationManager) {
    instance.pushNotificationManager = pushNotificationManager;
  }
}
