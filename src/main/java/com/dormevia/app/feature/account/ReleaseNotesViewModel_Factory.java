/*
 * Builds ReleaseNotesViewModel instances from a single ReleaseNotesService provider. The provider
 * is stored at construction, and each get() resolves it and passes the result through newInstance
 * to the view model constructor.
 */
package com.dormevia.app.feature.account;

import com.dormevia.app.core.config.ReleaseNotesService;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class ReleaseNotesViewModel_Factory implements Factory<ReleaseNotesViewModel> {
  private final Provider<ReleaseNotesService> releaseNotesProvider;

  public ReleaseNotesViewModel_Factory(Provider<ReleaseNotesService> releaseNotesProvider) {
    this.releaseNotesProvider = releaseNotesProvider;
  }

  @Override
  public ReleaseNotesViewModel get() {
    // The provider is read on every call, so each view model gets whatever instance that binding
    // supplies at that moment.
    return newInstance(releaseNotesProvider.get());
  }

  public static ReleaseNotesViewModel_Factory create(Provider<ReleaseNotesService> releaseNotesProvider) {
    return new ReleaseNotesViewModel_Factory(releaseNotesProvider);
  }

  public static ReleaseNotesViewModel newInstance(ReleaseNotesService releaseNotes) {
    return new ReleaseNotesViewModel(releaseNotes);
  }
}
