/*
 * Loads token price data from two sources and reshapes it into app models. The wallet profile path
 * takes a JSON body from the injected HttpClient and reads it leniently with org.json, falling
 * back to the HttpClient decoders. The kline path calls Binance through OkHttp on the IO
 * dispatcher and turns to a second Binance endpoint whenever the first call fails. Neither path
 * throws: errors become null or an empty list.
 */
package com.dormevia.app.core.network

import com.dormevia.app.core.config.AppConfig
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject

/** Fetches BLUP token prices from the wallet profile API and BLUAI klines from Binance. */
@Singleton
class TokenPriceService @Inject constructor(
    private val http: HttpClient,
    private val okHttp: OkHttpClient,
) {
    /**
     * time holds epoch milliseconds as a decimal string, so callers must parse it to sort or
     * compare.
     */
    data class PricePoint(val time: String, val close: Double)

    suspend fun fetchBLUPPrices(tokenAddress: String): WalletApi.TokenPriceResponse? {
        val body = http.get(
            AppConfig.walletProfileAPI,
            "/wallets/token/$tokenAddress/prices",
            mapOf("interval" to "1hour", "chain" to "arbitrum"),
            null,
            false
        )
        // Parse loosely first: flat struct, `body.data` or the body itself.
        parseTokenPriceResponse(body)?.let { return it }
        // Fallback: strict envelope / flat decode.
        return http.decodeEnvelope<WalletApi.TokenPriceResponse>(body)
            ?: http.decode<WalletApi.TokenPriceResponse>(body)
    }

    /** Reads `body.data` when present (otherwise the body itself) and maps the
     *  price fields by either their snake_case or camelCase names. */
    private fun parseTokenPriceResponse(json: String): WalletApi.TokenPriceResponse? = try {
        val root = JSONObject(json)
        // data is used only when it is a JSON object; any other value leaves the fields to be read
        // from the root.
        val payloadObj = root.optJSONObject("data") ?: root
        val pricesArr = payloadObj.optJSONArray("prices")
        val prices = if (pricesArr != null) {
            buildList {
                for (i in 0 until pricesArr.length()) {
                    // Array entries that are not objects are skipped, not turned into empty
                    // points.
                    val o = pricesArr.optJSONObject(i) ?: continue
                    add(
                        WalletApi.TokenPricePoint(
                            o.optStringFlexible("close_price", "closePrice"),
                            o.optStringFlexible("price_time", "priceTime"),
                        )
                    )
                }
            }
        } else {
            emptyList()
        }
        WalletApi.TokenPriceResponse(
            payloadObj.optStringFlexible("current_price", "currentPrice"),
            prices,
            payloadObj.optStringFlexible("last_day_change", "lastDayChange"),
        )
    } catch (e: Exception) {
        null
    }

    /** Last 24h of 15-minute BLUAI klines from Binance Alpha, sorted by time;
     *  falls back to the spot klines on any failure. */
    suspend fun fetchBLUAIBinanceKlines(tokenAddress: String): List<PricePoint> = withContext(Dispatchers.IO) {
        val url = "https://www.binance.com/bapi/defi/v1/public/alpha-trade/agg-klines?chainId=56&interval=15m&limit=500" +
                "&tokenAddress=$tokenAddress&dataType=aggregate"
        runCatching {
            val resp = okHttp.newCall(Request.Builder().url(url).get().build()).execute()
            resp.use { r ->
                if (!r.isSuccessful) return@withContext fallbackBluaiKlines()
                val root = JSONObject(r.body?.string().orEmpty())
                if (root.optString("code") != "000000") return@withContext fallbackBluaiKlines()
                val infos = root.optJSONObject("data")?.optJSONArray("klineInfos")
                    ?: return@withContext fallbackBluaiKlines()
                // 24 * 60 * 60 * 1000 = 86,400,000 ms fits in an Int before it is widened by the
                // Long subtraction. With 500 rows of 15 minutes (about 125 hours), roughly the
                // last 96 rows pass the cutoff.
                val cutoff = System.currentTimeMillis() - 24 * 60 * 60 * 1000
                val out = mutableListOf<PricePoint>()
                for (i in 0 until infos.length()) {
                    val row = infos.optJSONArray(i) ?: continue
                    // Index 0 holds the open time and index 4 the close price. Rows where either
                    // fails to parse are dropped.
                    val openMs = row.optString(0).toLongOrNull() ?: continue
                    if (openMs < cutoff) continue
                    val close = row.optString(4).toDoubleOrNull() ?: continue
                    out.add(PricePoint(openMs.toString(), close))
                }
                // Times are stored as strings, so they are sorted numerically. This stops "9…"
                // from sorting after "1…" for values of different lengths.
                out.sortedBy { it.time.toLongOrNull() ?: 0L }
            }
        }.getOrElse { fallbackBluaiKlines() }
    }

    private suspend fun fallbackBluaiKlines(): List<PricePoint> = withContext(Dispatchers.IO) {
        runCatching {
            // 96 rows of 15 minutes cover exactly 24 hours, so no cutoff filter is applied. Rows
            // keep the order the endpoint returns.
            val url = "https://api.binance.com/api/v3/klines?symbol=BLUAIUSDT&interval=15m&limit=96"
            val resp = okHttp.newCall(Request.Builder().url(url).get().build()).execute()
            resp.use { r ->
                if (!r.isSuccessful) return@withContext emptyList()
                val arr = org.json.JSONArray(r.body?.string().orEmpty())
                val out = mutableListOf<PricePoint>()
                for (i in 0 until arr.length()) {
                    // A row that is not an array makes getJSONArray throw, and the runCatching
                    // turns that into an empty list.
                    val row = arr.getJSONArray(i)
                    val closeMs = row.optLong(0).toString()
                    val close = row.optString(4).toDoubleOrNull() ?: continue
                    out.add(PricePoint(closeMs, close))
                }
                out
            }
        }.getOrElse { emptyList() }
    }

    /** Returns the first non-null, non-blank value among [keys]. */
    private fun JSONObject.optStringFlexible(vararg keys: String): String? {
        for (key in keys) {
            // isNull is true both for an absent key and for an explicit JSON null. For example,
            // {"close_price": null, "closePrice": "1.2"} yields "1.2".
            if (isNull(key)) continue
            val s = optString(key)
            if (s.isNotBlank()) return s
        }
        return null
    }
}
