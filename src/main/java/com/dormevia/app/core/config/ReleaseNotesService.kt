package com.dormevia.app.core.config

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import org.json.JSONObject

/**
 * Loads the per-version catalog from `assets/ReleaseNotes.json` and tracks
 * which version the user has seen the release notes prompt for.
 *
 * Each version in the JSON has a title and a list of items. The lookup key
 * defaults to `${currentVersion}(${currentBuild})`.
 */
@Singleton
class ReleaseNotesService @Inject constructor(
    @ApplicationContext private val context: Context,
    private val dataStore: DataStore<Preferences>
) {
    private val lastSeenKey = stringPreferencesKey(LAST_SEEN_VERSION_KEY)

    /** Version key the user last saw the prompt for. */
    val lastSeenVersion: Flow<String> = dataStore.data
        .map { it[lastSeenKey].orEmpty() }

    /** Current version name, trimmed. */
    val currentVersion: String get() = "0.0.1-beta".trim()

    /** Current build number as a string (matches catalog suffix). */
    val currentBuild: String get() = "4"

    /** Catalog key for the current build, e.g. "0.0.1-beta(4)". */
    val catalogVersionKey: String get() = "$currentVersion($currentBuild)"

    /** Display label, e.g. "v0.0.1-beta (4)". */
    val displayVersion: String get() = buildString {
        append("v").append(currentVersion).append(" (").append(currentBuild).append(")")
    }

    /**
     * Look up the catalog entry for the given version key. Falls back to the
     * base-version entry (e.g. plain "0.0.1-beta") if no per-build entry
     * exists. Returns null if neither is found or the JSON is unloadable.
     */
    fun entry(forVersion: String = catalogVersionKey): Entry? {
        val catalog = loadCatalog() ?: return null
        // The fallback always uses the current base version, whatever key was asked for. So a
        // missing "0.0.2(7)" still returns the "0.0.1-beta" entry if one exists.
        return catalog[forVersion] ?: catalog[currentVersion]
    }

    /**
     * Should the prompt be shown right now? True when:
     * - There is a catalog entry for the current build, AND
     * - The user's `lastSeenVersion` doesn't match `catalogVersionKey`.
     */
    fun shouldPrompt(lastSeenVersion: String): Boolean {
        // Without a matching or base-version entry there is nothing to show, so the prompt is
        // never shown.
        val entry = entry() ?: return false
        return lastSeenVersion != catalogVersionKey
    }

    /** Mark the current build as seen. */
    suspend fun markSeen() {
        // The build number is stored too, so each new build prompts again even when only the base
        // entry matches.
        dataStore.edit { it[lastSeenKey] = catalogVersionKey }
    }

    /** Notes for a single build: a [title] and its [items]. */
    data class Entry(
        val title: String,
        val items: List<String>
    )

    /**
     * Any failure here (missing asset, bad JSON, no "versions" object, a version without an
     * "items" array) turns the whole catalog into null, not just that one entry. The file is
     * reread and parsed on every call.
     */
    private fun loadCatalog(): Map<String, Entry>? = runCatching {
        val asset = context.assets.open(ASSET_FILENAME)
        val text = asset.bufferedReader().use { it.readText() }
        val rootObj = JSONObject(text)
        val versionsObj = rootObj.getJSONObject("versions")
        buildMap {
            for (key in versionsObj.keys()) {
                val versionObj = versionsObj.getJSONObject(key)
                val itemsArray = versionObj.getJSONArray("items")
                val items = buildList {
                    for (i in 0 until itemsArray.length()) {
                        add(itemsArray.getString(i))
                    }
                }
                put(
                    key,
                    Entry(
                        title = versionObj.optString("title", "What's New"),
                        items = items
                    )
                )
            }
        }
    }.getOrNull()

    companion object {
        // This is the stored preference name. Renaming it drops the saved value and prompts every
        // user again.
        const val LAST_SEEN_VERSION_KEY = "release_notes_last_seen_version"

        // Asset file holding the release notes catalog.
        private const val ASSET_FILENAME = "ReleaseNotes.json"
    }
}
