/*
 * Wraps ReleaseNotesService for the account screen: seenState streams the stored last-seen
 * version, while the getters and shouldPrompt read the service directly on each access. markSeen
 * runs the service's suspend write in viewModelScope.
 */
package com.dormevia.app.feature.account

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.dormevia.app.core.config.ReleaseNotesService

import dagger.hilt.android.lifecycle.HiltViewModel

import javax.inject.Inject

import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn

@HiltViewModel
class ReleaseNotesViewModel @Inject constructor(
  private val releaseNotes: ReleaseNotesService,
) : ViewModel() {

  /**
   * isLoaded is false only in the initial value, before the service flow first emits, so an empty
   * lastSeenVersion can be told apart from "not loaded yet".
   */
  data class SeenState(
    val isLoaded: Boolean = false,
    val lastSeenVersion: String = "",
  )

  /// Shared eagerly, so the value stays available for the whole ViewModel lifetime.
  val seenState: StateFlow<SeenState> = releaseNotes.lastSeenVersion
    .map { SeenState(isLoaded = true, lastSeenVersion = it) }
    .stateIn(viewModelScope, SharingStarted.Eagerly, SeenState())

  val entry: ReleaseNotesService.Entry? get() = releaseNotes.entry()
  val displayVersion: String get() = releaseNotes.displayVersion
  val catalogVersionKey: String get() = releaseNotes.catalogVersionKey

  fun shouldPrompt(lastSeen: String): Boolean = releaseNotes.shouldPrompt(lastSeen)

  fun markSeen() {
    // Launched in viewModelScope, so the write is cancelled if the ViewModel is cleared first.
    viewModelScope.launch { releaseNotes.markSeen() }
  }
}
