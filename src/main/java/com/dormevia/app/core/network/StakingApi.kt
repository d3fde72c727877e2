/*
 * Wraps the wallet service's staking and reward endpoints for BLU, BLUp and BLUAI in suspend
 * functions that all share one HttpClient and the AppConfig.walletAPI base. Read calls send a GET
 * with an optional bearer token and query map, then parse the JSON twice over: first as an
 * enveloped response, and if that yields null, as the bare DTO. Write calls send a POST with an
 * empty JSON object body and ignore the response. No state is kept between calls, so they can run
 * in any order.
 */
package com.dormevia.app.core.network

import com.dormevia.app.core.config.AppConfig
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Staking + Reward API.
 *
 * Base URL: `AppConfig.walletAPI`.
 *   - GET  /wallets/current-apy/                            (public)
 *   - GET  /wallets/user-info/                              (auth)
 *   - GET  /wallets/daily-stats/                            (public)
 *   - GET  /wallets/stake-records/?page=&limit=             (auth)
 *   - GET  /wallets/can-claim-reward/{address}/             (public)
 *   - POST /wallets/claim-reward/                           (auth)
 *   - GET  /wallets/claim-records/?page=&limit=             (auth)
 *   - POST /wallets/stake/?amount=&duration_days=           (auth)
 *   - POST /wallets/unstake-all-expired/                    (auth)
 */
@Singleton
class StakingApi @Inject constructor(
    private val http: HttpClient,
) {
    // ============================================================
    //  BLU staking
    // ============================================================

    suspend fun currentApy(): StakeApyDto? {
        val url = "/wallets/current-apy/"
        val json = http.get(AppConfig.walletAPI, url)
        // When decodeEnvelope returns null, the elvis operator retries the same JSON as a flat
        // StakeApyDto. The result is null only when both readings fail.
        return http.decodeEnvelope(StakeApyDto::class.java, json)
            ?: http.decode(StakeApyDto::class.java, json)
    }

    suspend fun userInfo(token: String): UserStakeInfoDto? {
        val url = "/wallets/user-info/"
        // Passing the token makes this an authenticated request. The public calls above it omit
        // it.
        val json = http.get(AppConfig.walletAPI, url, token = token)
        return http.decodeEnvelope(UserStakeInfoDto::class.java, json)
            ?: http.decode(UserStakeInfoDto::class.java, json)
    }

    suspend fun dailyStats(): StakingChartStatsDto? {
        val url = "/wallets/daily-stats/"
        val json = http.get(AppConfig.walletAPI, url)
        return http.decodeEnvelope(StakingChartStatsDto::class.java, json)
            ?: http.decode(StakingChartStatsDto::class.java, json)
    }

    suspend fun stakeRecords(
        token: String,
        page: Int = 1,
        limit: Int = 100,
    ): StakeRecordsPage? {
        val url = "/wallets/stake-records/"
        // Paging values are sent as strings. With the defaults, the query is page=1 and limit=100.
        val query = mapOf(
            "page" to page.toString(),
            "limit" to limit.toString(),
        )
        val json = http.get(AppConfig.walletAPI, url, query = query, token = token)
        return http.decodeEnvelope(StakeRecordsPage::class.java, json)
            ?: http.decode(StakeRecordsPage::class.java, json)
    }

    /** Stake BLU — tham số qua query, body `{}`. */
    suspend fun stakeBlu(
        amount: String,
        durationDays: Int,
        token: String,
    ) {
        // The whole URL, including base and query, is built by hand because http.post takes a
        // single URL here. For amount "10" and 30 days, the request goes to base +
        // "/wallets/stake/?amount=10&duration_days=30".
        val url = "${AppConfig.walletAPI}/wallets/stake/?amount=$amount&duration_days=$durationDays"
        http.post(url, "{}", token)
    }

    /** Unstake tất cả lệnh đã hết hạn. */
    suspend fun unstakeAllExpired(token: String) {
        val url = "${AppConfig.walletAPI}/wallets/unstake-all-expired/"
        http.post(url, "{}", token)
    }

    // ============================================================
    //  BLUp staking
    // ============================================================

    suspend fun blupDailyStats(): StakingChartStatsDto? {
        val url = "/wallets/blup-staking/daily-stats/"
        val json = http.get(AppConfig.walletAPI, url)
        return http.decodeEnvelope(StakingChartStatsDto::class.java, json)
            ?: http.decode(StakingChartStatsDto::class.java, json)
    }

    // ============================================================
    //  BLUAI staking (veBLUAI)
    // ============================================================

    /**
     * BLUAI can-claim cho một địa chỉ ví.
     */
    suspend fun veBluaiCanClaim(address: String): VeBluaiCanClaimDto? {
        // The address becomes a path segment, and the trailing slash matches the other wallet
        // routes.
        val url = "/wallets/can-claim-reward/$address/"
        val json = http.get(AppConfig.walletAPI, url)
        return http.decodeEnvelope(VeBluaiCanClaimDto::class.java, json)
            ?: http.decode(VeBluaiCanClaimDto::class.java, json)
    }

    /**
     * BLUAI staking daily stats — chart 7 ngày.
     *
     * Params:
     *   network = "bnbchain-mainnet"
     *   contract_address = "0x94b9865Ef26166fEBB7775d12d6dF23B51465040" (lowercase)
     *   days = 7
     */
    suspend fun bluaiLockedDailyStats(): List<BluaiStakingDailyStat> {
        val url = "/stake/daily-stats"
        // The contract address is lowercased before it is sent as a query value.
        val contractLower = "0x94b9865Ef26166fEBB7775d12d6dF23B51465040".lowercase()
        val query = mapOf(
            "network" to "bnbchain-mainnet",
            "contract_address" to contractLower,
            "days" to "7",
        )
        val json = http.get(AppConfig.walletAPI, url, query = query)
        val parsed = http.decodeEnvelope(BluaiStakingDailyStatsResponse::class.java, json)
            ?: http.decode(BluaiStakingDailyStatsResponse::class.java, json)
        // Both a failed parse and a missing stats field collapse to an empty list, so callers
        // never receive null.
        return parsed?.stats.orEmpty()
    }

    /**
     * BLUAI claim records: 1 page duy nhất với limit 100.
     * Thử envelope trước, fallback decode phẳng, cuối cùng trả page rỗng.
     */
    suspend fun veBluaiClaimRecords(token: String): VeBluaiClaimRecordsPage {
        val url = "/wallets/claim-records/"
        val query = mapOf(
            "page" to "1",
            "limit" to "100",
        )
        // Page and limit are fixed at 1 and 100, so only the first 100 claim records are
        // requested.
        val json = http.get(
            base = com.dormevia.app.core.config.AppConfig.walletAPI,
            path = url,
            query = query,
            token = token,
        )
        // Decoding runs on the IO dispatcher. Each attempt is wrapped in runCatching, so an
        // exception from the envelope attempt falls through to the flat decode. A default empty
        // page ends the chain, so this function always returns a value.
        return withContext(Dispatchers.IO) {
            runCatching { http.decodeEnvelope(VeBluaiClaimRecordsPage::class.java, json) }
                .getOrNull()
                ?: runCatching { http.decode(VeBluaiClaimRecordsPage::class.java, json) }
                    .getOrNull()
                ?: VeBluaiClaimRecordsPage()
        }
    }

    /**
     * BLUAI claim reward — POST `/wallets/claim-reward/` (không có params).
     */
    suspend fun veBluaiClaimReward(token: String) {
        // The POST response is discarded, so callers learn of a failure only through whatever
        // http.post reports.
        val url = "${AppConfig.walletAPI}/wallets/claim-reward/"
        // Body `{}`, không phải query param.
        http.post(url, "{}", token)
    }
}
