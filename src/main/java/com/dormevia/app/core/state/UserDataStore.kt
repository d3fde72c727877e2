/*
 * Keeps user-scoped API reads (profiles, PnL, consumer info, score bundles, asset stats and
 * explore statistics) in memory, each kind with its own time-to-live, and merges identical
 * requests that run at the same time. Each public read first checks its cache unless forceRefresh
 * is set. On a miss it calls dedup with a key built from the kind plus a lowercased address or a
 * token fingerprint. dedup registers a CompletableDeferred in inFlight, so later callers with the
 * same key await that fetch instead of starting their own. The fetch block writes the cache after
 * the network call; invalidate clears caches by scope, and the header-profile timestamp is tracked
 * separately.
 */
package com.dormevia.app.core.state

import com.dormevia.app.core.agents.AgentRepository
import com.dormevia.app.core.network.WalletApi
import com.dormevia.app.core.score.ActivityScoreDetailModel
import com.dormevia.app.core.score.RiskScoreDetailModel
import com.dormevia.app.core.score.ScoreDetailRepository
import com.dormevia.app.core.score.SocialScoreDetailModel
import javax.inject.Inject
import javax.inject.Singleton
import java.security.MessageDigest
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Single in-flight data store for user-scoped API reads.
 */
@Singleton
class UserDataStore @Inject constructor(
    private val walletApi: WalletApi,
    private val agentRepository: AgentRepository,
    private val scoreDetailRepository: ScoreDetailRepository,
) {
    /**
     * Lifetimes in milliseconds: 5 * 60 * 1000 gives 300000 ms (five minutes), and 30 * 1000 gives
     * 30000 ms for PnL and asset stats.
     */
    companion object {
        const val HEADER_PROFILE_TTL_MS = 5 * 60 * 1000L
        const val PROFILE_TTL_MS = 5 * 60 * 1000L
        const val PNL_TTL_MS = 30 * 1000L
        const val CONSUMER_INFO_TTL_MS = 5 * 60 * 1000L
        const val SCORES_TTL_MS = 2 * 60 * 1000L
        const val ASSET_STATS_TTL_MS = 30 * 1000L
        const val EXPLORE_STATISTICS_TTL_MS = 2 * 60 * 1000L
    }

    /**
     * address and tokenFingerprint, when set, tie the entry to one lowercased address or one
     * hashed token, so a lookup for another identity misses.
     */
    data class CacheEntry<T>(
        val value: T,
        val fetchedAtMs: Long,
        val address: String? = null,
        val tokenFingerprint: String? = null,
    )

    /**
     * Every part is nullable because scores() fetches them independently and keeps null for any
     * part whose call failed.
     */
    data class ScoreBundle(
        val social: SocialScoreDetailModel? = null,
        val activity: ActivityScoreDetailModel? = null,
        val risk: RiskScoreDetailModel? = null,
        val whale: com.dormevia.app.core.network.WalletApi.ConsumerScoreBundle? = null,
    )

    /**
     * Held only around map reads and writes, never across a network call, so one slow fetch does
     * not block other keys.
     */
    private val mutex = Mutex()
    /**
     * Set by markHeaderProfileRefreshed; null makes shouldRefreshHeaderProfile return true.
     */
    private var headerProfileFetchedAtMs: Long? = null
    private val profileCache = mutableMapOf<String, CacheEntry<WalletApi.UserProfile>>()
    /**
     * Only the "1d" period is cached; other periods always go through dedup.
     */
    private var pnl1dCache: CacheEntry<WalletApi.ConsumerPnl>? = null
    private var consumerInfoCache: CacheEntry<WalletApi.ConsumerInfo>? = null
    private val scoresCache = mutableMapOf<String, CacheEntry<ScoreBundle>>()
    private val realAssetStatsCache = mutableMapOf<String, CacheEntry<AgentRepository.AssetStatsPayload>>()
    private val virtualAssetStatsCache = mutableMapOf<String, CacheEntry<AgentRepository.AssetStatsPayload>>()
    private var exploreStatisticsCache: CacheEntry<List<WalletApi.ParticipantAgent>>? = null

    /**
     * Maps a request key such as "profile:" plus the lowercased address to the deferred of the
     * running fetch; dedup removes the entry when that fetch ends.
     */
    private val inFlight = mutableMapOf<String, CompletableDeferred<*>>()

    enum class InvalidateScope {
        ALL,
        PROFILE,
        PNL,
        SCORES,
        CONSUMER_INFO,
        ASSET_STATS,
        EXPLORE_STATISTICS,
    }

    suspend fun invalidate(scope: InvalidateScope, address: String? = null) {
        // Lowercased to match the cache keys; with a null address the scoped maps are cleared
        // entirely, while PNL, CONSUMER_INFO and EXPLORE_STATISTICS ignore the address.
        val normalized = address?.lowercase()
        mutex.withLock {
            when (scope) {
                InvalidateScope.ALL -> {
                    profileCache.clear()
                    pnl1dCache = null
                    consumerInfoCache = null
                    scoresCache.clear()
                    realAssetStatsCache.clear()
                    virtualAssetStatsCache.clear()
                    exploreStatisticsCache = null
                    headerProfileFetchedAtMs = null
                    // Running fetches are not stopped: new callers start fresh requests, and a
                    // fetch already underway can still write its result into the cleared cache
                    // when it finishes.
                    inFlight.clear()
                }
                InvalidateScope.PROFILE -> {
                    if (normalized != null) {
                        profileCache.remove(normalized)
                    } else {
                        profileCache.clear()
                    }
                    // Any profile invalidation also resets the header timestamp, so the next
                    // shouldRefreshHeaderProfile returns true.
                    headerProfileFetchedAtMs = null
                }
                InvalidateScope.PNL -> pnl1dCache = null
                InvalidateScope.SCORES -> {
                    if (normalized != null) scoresCache.remove(normalized) else scoresCache.clear()
                }
                InvalidateScope.CONSUMER_INFO -> consumerInfoCache = null
                InvalidateScope.ASSET_STATS -> {
                    if (normalized != null) {
                        realAssetStatsCache.remove(normalized)
                        virtualAssetStatsCache.remove(normalized)
                    } else {
                        realAssetStatsCache.clear()
                        virtualAssetStatsCache.clear()
                    }
                }
                InvalidateScope.EXPLORE_STATISTICS -> exploreStatisticsCache = null
            }
        }
    }

    /**
     * True when the photo or display name is missing, when no refresh has been recorded, or when
     * the last one is at least five minutes old; it reads the timestamp without the mutex.
     */
    fun shouldRefreshHeaderProfile(appState: AppState): Boolean {
        val hasPhoto = appState.getUserPhotoURL() != null
        val hasName = appState.user.value?.displayName?.isNotBlank() == true
        if (!hasPhoto || !hasName) return true
        val fetchedAt = headerProfileFetchedAtMs ?: return true
        return System.currentTimeMillis() - fetchedAt >= HEADER_PROFILE_TTL_MS
    }

    fun markHeaderProfileRefreshed() {
        headerProfileFetchedAtMs = System.currentTimeMillis()
    }

    suspend fun userProfile(
        address: String,
        token: String?,
        forceRefresh: Boolean = false,
    ): WalletApi.UserProfile? {
        // key identifies the in-flight request and cacheKey indexes profileCache; both are
        // lowercased, so mixed-case and lowercase forms of one address share them.
        val key = "profile:${address.lowercase()}"
        val cacheKey = address.lowercase()
        if (!forceRefresh) {
            mutex.withLock {
                profileCache[cacheKey]?.takeIf { isFresh(it, PROFILE_TTL_MS, cacheKey) }?.let {
                    // Returns from userProfile directly out of the inline withLock block, which
                    // releases the lock as it exits.
                    return it.value
                }
            }
        }
        return dedup(key) {
            // A failure becomes null and is not cached, so the next call tries again.
            val result = runCatching { walletApi.fetchUserProfile(address, token) }.getOrNull()
                ?: return@dedup null
            mutex.withLock {
                profileCache[cacheKey] = CacheEntry(result, System.currentTimeMillis(), address = cacheKey)
            }
            result
        }
    }

    suspend fun consumerPnl(
        period: String,
        token: String?,
        forceRefresh: Boolean = false,
    ): WalletApi.ConsumerPnl? {
        // Including the fingerprint in the key keeps different tokens from sharing a PnL request
        // or a cached entry.
        val tokenFp = tokenFingerprint(token)
        val key = "pnl:$period:$tokenFp"
        if (period == "1d" && !forceRefresh) {
            mutex.withLock {
                // The cached "1d" value is used only if it came from the same token and is under
                // 30 seconds old.
                pnl1dCache?.takeIf { it.tokenFingerprint == tokenFp && isFresh(it, PNL_TTL_MS) }?.let {
                    return it.value
                }
            }
        }
        return dedup(key) {
            val result = runCatching { walletApi.fetchConsumerPnl(period, token) }.getOrNull()
            // A null result leaves the previous entry in place but is still returned to this
            // caller and to any waiters.
            if (period == "1d" && result != null) {
                mutex.withLock {
                    pnl1dCache = CacheEntry(result, System.currentTimeMillis(), tokenFingerprint = tokenFp)
                }
            }
            result
        }
    }

    suspend fun consumerInfo(
        token: String?,
        forceRefresh: Boolean = false,
    ): WalletApi.ConsumerInfo? {
        val tokenFp = tokenFingerprint(token)
        val key = "consumerInfo:$tokenFp"
        if (!forceRefresh) {
            mutex.withLock {
                // Same token check as PnL, with a five-minute lifetime.
                consumerInfoCache?.takeIf { it.tokenFingerprint == tokenFp && isFresh(it, CONSUMER_INFO_TTL_MS) }?.let {
                    return it.value
                }
            }
        }
        return dedup(key) {
            val result = runCatching { walletApi.fetchConsumerInfo(token) }.getOrNull()
                ?: return@dedup null
            mutex.withLock {
                consumerInfoCache = CacheEntry(
                    result,
                    System.currentTimeMillis(),
                    address = result.address?.lowercase(),
                    tokenFingerprint = tokenFp,
                )
            }
            result
        }
    }

    suspend fun scores(
        address: String,
        token: String?,
        forceRefresh: Boolean = false,
    ): ScoreBundle {
        val cacheKey = address.lowercase()
        val key = "scores:$cacheKey"
        if (!forceRefresh) {
            mutex.withLock {
                scoresCache[cacheKey]?.takeIf { isFresh(it, SCORES_TTL_MS, cacheKey) }?.let {
                    return it.value
                }
            }
        }
        return dedup(key) {
            // The four calls run one after another, and a failure only nulls its own part, so a
            // bundle is cached even when all four fail.
            val bundle = ScoreBundle(
                social = runCatching { scoreDetailRepository.fetchSocialDetail(token) }.getOrNull(),
                activity = runCatching { scoreDetailRepository.fetchActivityDetail(address) }.getOrNull(),
                risk = runCatching { scoreDetailRepository.fetchRiskDetail(address) }.getOrNull(),
                whale = runCatching { walletApi.fetchConsumerScore(token) }.getOrNull(),
            )
            mutex.withLock {
                scoresCache[cacheKey] = CacheEntry(bundle, System.currentTimeMillis(), address = cacheKey)
            }
            bundle
        }
    }

    suspend fun assetStats(
        address: String,
        token: String?,
        assetType: AgentRepository.AssetStatsAssetType,
        forceRefresh: Boolean = false,
    ): AgentRepository.AssetStatsPayload? {
        val cacheKey = address.lowercase()
        // assetType.raw in the key keeps REAL and non-REAL requests for one address apart.
        val key = "assetStats:${assetType.raw}:$cacheKey"
        if (!forceRefresh) {
            mutex.withLock {
                // Any type other than REAL uses the virtual map.
                val cache = if (assetType == AgentRepository.AssetStatsAssetType.REAL) {
                    realAssetStatsCache
                } else {
                    virtualAssetStatsCache
                }
                cache[cacheKey]?.takeIf { isFresh(it, ASSET_STATS_TTL_MS, cacheKey) }?.let {
                    return it.value
                }
            }
        }
        return dedup(key) {
            val result = runCatching {
                agentRepository.fetchAssetStatsPayload(address, token, assetType)
            }.getOrNull() ?: return@dedup null
            val entry = CacheEntry(result, System.currentTimeMillis(), address = cacheKey)
            mutex.withLock {
                if (assetType == AgentRepository.AssetStatsAssetType.REAL) {
                    realAssetStatsCache[cacheKey] = entry
                } else {
                    virtualAssetStatsCache[cacheKey] = entry
                }
            }
            result
        }
    }

    /**
     * Non-suspending peek without the mutex and without a token check: an empty list counts as no
     * data, and allowStale returns an expired list.
     */
    fun cachedExploreStatistics(
        allowStale: Boolean = false,
    ): List<WalletApi.ParticipantAgent>? {
        exploreStatisticsCache?.let { entry ->
            if (entry.value.isEmpty()) return null
            if (allowStale || isFresh(entry, EXPLORE_STATISTICS_TTL_MS)) return entry.value
        }
        return null
    }

    suspend fun exploreStatistics(
        token: String?,
        forceRefresh: Boolean = false,
    ): List<WalletApi.ParticipantAgent> {
        val tokenFp = tokenFingerprint(token)
        val key = "exploreStatistics:$tokenFp"
        if (!forceRefresh) {
            // Read without the mutex; an empty cached list never counts as a hit.
            exploreStatisticsCache?.let { entry ->
                if (entry.tokenFingerprint == tokenFp && entry.value.isNotEmpty() &&
                    isFresh(entry, EXPLORE_STATISTICS_TTL_MS)
                ) {
                    return entry.value
                }
            }
        }
        return dedup(key) {
            // Not wrapped in runCatching, so a failed fetch throws to the caller and, through
            // dedup, to every waiter; empty results are not cached.
            val result = walletApi.fetchExploreStatistics(token)
            if (result.isNotEmpty()) {
                mutex.withLock {
                    exploreStatisticsCache = CacheEntry(
                        result,
                        System.currentTimeMillis(),
                        tokenFingerprint = tokenFp,
                    )
                }
            }
            result
        }
    }

    /**
     * Null or blank tokens map to "none"; otherwise a SHA-256 digest of the whole token is kept.
     * Only identical tokens share cache entries and in-flight keys.
     */
    private fun tokenFingerprint(token: String?): String =
        token?.takeIf { it.isNotBlank() }?.let { t ->
            MessageDigest.getInstance("SHA-256").digest(t.toByteArray()).joinToString("") { "%02x".format(it) }
        } ?: "none"

    /**
     * An entry tied to a different address is treated as stale; otherwise age alone decides.
     * Example: fetched at 1000, ttl 30000, checked at 31000 gives 30000 < 30000, so stale.
     */
    private fun <T> isFresh(
        entry: CacheEntry<T>,
        ttlMs: Long,
        address: String? = null,
    ): Boolean {
        if (address != null && entry.address != null &&
            entry.address != address.lowercase()
        ) {
            return false
        }
        return System.currentTimeMillis() - entry.fetchedAtMs < ttlMs
    }

    // Concurrent callers with the same key share one running request.
    private suspend fun <T> dedup(key: String, block: suspend () -> T): T {
        // The unchecked cast depends on each key prefix being used by only one method with one
        // result type.
        val existing = mutex.withLock { inFlight[key] as? CompletableDeferred<T> }
        if (existing != null) return awaitShared(key, existing, block)
        // The lock is released between the lookup and the getOrPut, so another caller may register
        // first; getOrPut makes that race settle on a single deferred.
        val deferred = CompletableDeferred<T>()
        val acquired = mutex.withLock {
            inFlight.getOrPut(key) { deferred } as CompletableDeferred<T>
        }
        // This caller lost the race, so it awaits the winner's deferred instead.
        if (acquired !== deferred) return awaitShared(key, acquired, block)
        try {
            val result = block()
            // Wakes waiters blocked in awaitShared with the same result.
            deferred.complete(result)
            return result
        } catch (e: Exception) {
            // Concurrent waiters get the same exception from await that this caller rethrows; on
            // cancellation they start their own request instead.
            deferred.completeExceptionally(e)
            throw e
        } finally {
            // Removes only its own deferred; an ALL invalidation or a retry may already have put
            // another one under this key.
            mutex.withLock { if (inFlight[key] === deferred) inFlight.remove(key) else null }
        }
    }

    /**
     * Waits on another caller's fetch. Only CancellationException is caught, so other failures of
     * the shared fetch propagate here.
     */
    private suspend fun <T> awaitShared(key: String, shared: CompletableDeferred<T>, block: suspend () -> T): T =
        try {
            shared.await()
        } catch (e: CancellationException) {
            // Rethrows if this coroutine itself was cancelled; otherwise the cancellation came
            // from the fetch owner.
            currentCoroutineContext().ensureActive()
            // Drops the dead deferred if it is still registered, then retries through dedup, which
            // starts a new request or joins one that has already started.
            mutex.withLock { if (inFlight[key] === shared) inFlight.remove(key) else null }
            dedup(key, block)
        }
}
