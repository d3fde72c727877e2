/*
 * Builds per-chain USD net worth cards for one wallet address, headed by a total card. The public
 * fetch starts the native-balance request and the per-chain ERC20 requests concurrently. It adds
 * both into one map keyed by lowercased platform id, then reads that map once for each fixed chain
 * definition. Both request paths share one JSON parser and swallow failures, so a failed call adds
 * zero instead of aborting the list.
 */
package com.dormevia.app.core.network

import com.dormevia.app.core.config.AppConfig
import com.dormevia.app.feature.financial.ChainNetWorth
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import org.json.JSONArray
import org.json.JSONObject

/**
 * Combines native and ERC20 balance rows into per-chain net worth cards, preceded by a total card.
 * Sui and Movement cards are marked as locked (`disabled`).
 */
@Singleton
class WalletDashboardApi @Inject constructor(
    private val http: HttpClient,
) {
    /**
     * Links the card id and title with the platform id, which is both the ERC20 request parameter
     * and the lookup key into the summed balances.
     */
    private data class ChainDef(
        val id: String,
        val title: String,
        val platformId: String,
        val iconAsset: String?,
    )

    /**
     * Entries give the order of the cards after the total, and each one triggers its own ERC20
     * request.
     */
    private val chainDefinitions = listOf(
        ChainDef("ethereum", "Ethereum", "ethereum", "chain-eth-v2"),
        ChainDef("bsc", "BNB Chain", "binance-smart-chain", "chain-bsc-v2"),
        ChainDef("arbitrum", "Arbitrum", "arbitrum-one", "chain-arbitrum-v2"),
        ChainDef("sui", "Sui", "sui", "chain-sui-network"),
        ChainDef("etherlink", "Tezos / Etherlink", "etherlink", "chain-tezos-v2"),
        ChainDef("movement", "Movement", "movement", "chain-movement-v2"),
        ChainDef("okx", "OKX", "x-layer", "chain-ok-v2"),
    )

    suspend fun fetchAllChainNetWorths(address: String): List<ChainNetWorth> = coroutineScope {
        val nativeDef = async { fetchNativeRows(address) }
        val erc20Def = async { fetchErc20UsdByPlatform(address) }

        val natives = nativeDef.await()
        val erc20 = erc20Def.await()

        val perPlatform = mutableMapOf<String, Double>()
        for (row in natives) {
            // Native rows without a platform id are dropped, and keys are lowercased to match the
            // ERC20 keys and the definition lookups.
            val key = row.platformId?.lowercase() ?: continue
            perPlatform[key] = (perPlatform[key] ?: 0.0) + row.balanceUsd
        }
        /**
         * Adds onto the native sums, so native ethereum 10.0 plus ERC20 ethereum 5.5 gives a 15.5
         * card.
         */
        for ((platform, extra) in erc20) {
            perPlatform[platform] = (perPlatform[platform] ?: 0.0) + extra
        }

        val lockedChainIds = setOf("sui", "movement")
        val chainCards = chainDefinitions.map { def ->
            val usd = perPlatform[def.platformId.lowercase()] ?: 0.0
            ChainNetWorth(
                id = def.id,
                title = def.title,
                iconAsset = def.iconAsset,
                netWorthUsd = usd,
                disabled = def.id in lockedChainIds,
            )
        }
        /**
         * Locked cards still count toward the total.
         */
        val total = chainCards.sumOf { it.netWorthUsd }
        listOf(ChainNetWorth(id = "total", title = "Total", iconAsset = null, netWorthUsd = total)) + chainCards
    }

    /**
     * Any exception in the request or parsing yields an empty list, leaving every chain with its
     * ERC20 sum alone.
     */
    private suspend fun fetchNativeRows(address: String): List<BalanceRow> = runCatching {
        val url = "${AppConfig.walletProfileAPI}/wallets/balance/native/"
        val body = """{"wallet":"${address.lowercase()}"}"""
        val json = http.post(url, body, null)
        parseBalanceRows(json, address.lowercase())
    }.getOrElse { emptyList() }

    /**
     * The map gets one entry per definition.
     */
    private suspend fun fetchErc20UsdByPlatform(address: String): Map<String, Double> = coroutineScope {
        chainDefinitions.map { def ->
            async {
                def.platformId.lowercase() to fetchErc20TotalUsd(address, def.platformId)
            }
        }.map { it.await() }
            .toMap()
    }

    /**
     * A failed request or parse counts as 0.0 for this chain only.
     */
    private suspend fun fetchErc20TotalUsd(address: String, platformId: String): Double = runCatching {
        val url = "${AppConfig.walletProfileAPI}/wallets/balance/erc20/"
        val body = """{"address":"${address.lowercase()}","platformId":"$platformId"}"""
        val json = http.post(url, body, null)
        parseBalanceRows(json, address.lowercase()).sumOf { it.balanceUsd }
    }.getOrDefault(0.0)

    private fun parseBalanceRows(json: String, addressKey: String): List<BalanceRow> {
        val root = JSONObject(json)
        // Accepts payloads with or without a top-level data wrapper.
        val data = root.optJSONObject("data") ?: root
        // Prefer the block keyed by the wallet address, otherwise fall back to the first block.
        val walletBlock = data.optJSONObject(addressKey)
            ?: data.keys().asSequence().firstOrNull()?.let { data.optJSONObject(it) }
        // If the chosen block has no data array, an array stored directly under the address key is
        // tried before returning an empty list.
        val arr: JSONArray = walletBlock?.optJSONArray("data")
            ?: data.optJSONArray(addressKey)
            ?: return emptyList()
        val out = ArrayList<BalanceRow>()
        for (i in 0 until arr.length()) {
            // Non-object entries are skipped, but an object missing both fields still becomes a
            // row with a null platform and 0.0.
            val item = arr.optJSONObject(i) ?: continue
            out.add(
                BalanceRow(
                    platformId = item.optStringFlexible("platformId", "platform_id"),
                    balanceUsd = item.optDoubleFlexible("balanceUsd", "balance_usd"),
                ),
            )
        }
        return out
    }

    private data class BalanceRow(val platformId: String?, val balanceUsd: Double)

    /**
     * A blank or null camelCase value falls through to the snake_case key, and null is returned if
     * none has text.
     */
    private fun JSONObject.optStringFlexible(vararg keys: String): String? {
        for (k in keys) {
            if (isNull(k)) continue
            val s = optString(k)
            if (s.isNotBlank()) return s
        }
        return null
    }

    /**
     * Strings lose their commas, so "1,234.5" parses to 1234.5; an unparseable or missing value
     * falls through to the next key, then to 0.0.
     */
    private fun JSONObject.optDoubleFlexible(vararg keys: String): Double {
        for (k in keys) {
            when (val v = opt(k)) {
                is Number -> return v.toDouble()
                is String -> v.replace(",", "").toDoubleOrNull()?.let { return it }
            }
        }
        return 0.0
    }
}
