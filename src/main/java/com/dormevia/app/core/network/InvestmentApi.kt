/*
 * Queries the wallet API's active investment records on five fixed chains in parallel and turns
 * the responses into either an aggregated summary with readable text or a list of withdrawable
 * USDT positions, and posts claims for single investments. Both fetch paths call the same records
 * endpoint per chain and pass each body through parseChainData, which unwraps the nested
 * status/data envelope into a ChainDataBlock. Requests run concurrently, but results are awaited
 * in the order of the chains list, so totals and row order are deterministic. A claim sends a JSON
 * body built by hand and turns any non-success reply into an exception.
 */
package com.dormevia.app.core.network

import com.dormevia.app.core.config.AppConfig
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope

/**
 * 投资接口：
 *   GET `/wallets/investment/records/{evm}/?chain={chain}&status=active`
 *   POST `/wallets/investment/claim/` Body: `{"chain":"bsc","investment_id":123}`
 */
@Singleton
class InvestmentApi @Inject constructor(
    private val http: HttpClient,
) {
    /**
     * Shared by parseChainData and claimUSDT; the Kotlin reflection factory lets constructor
     * defaults fill fields missing from the JSON.
     */
    private val moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()
    /**
     * Fixes both the set of chains queried and the order results are awaited in; each added entry
     * adds one request to every fetch.
     */
    private val chains = listOf("ethereum", "arbitrum", "bsc", "optimism", "base")

    /**
     * One row for withdrawal; placeholder rows carry a null investmentId and a zero amount.
     */
    data class WithdrawPosition(
        val id: String,
        val chain: String,
        val investmentId: Int?,
        val totalAmount: Double,
        val isPlaceholder: Boolean,
        val token: String,
        val platform: String? = null,
        val chainType: String? = null,
    )

    @JsonClass(generateAdapter = true)
    data class ProtocolInfo(
        val name: String? = null,
        val chain: String? = null,
        val contractAddress: String? = null,
    )

    @JsonClass(generateAdapter = true)
    data class InvestmentRecord(
        val investmentId: Int = 0,
        val investChain: String? = null,
        val relayChain: String? = null,
        val principal: String? = null,
        val status: String? = null,
        val canClaim: Boolean? = null,
        @Json(name = "protocol") val protocolInfo: ProtocolInfo? = null,
        val apy: String? = null,
        val profit: String? = null,
        val totalAmount: String? = null,
    ) {
        // Fallback order: investChain, then relayChain, then the protocol's chain, then "bsc";
        // e.g. investChain null and relayChain "arbitrum" gives "arbitrum".
        val chain: String
            get() = investChain ?: relayChain ?: protocolInfo?.chain ?: "bsc"
        val protocolName: String
            get() = protocolInfo?.name ?: "N/A"
    }

    /** 带链信息的投资记录包装 */
    data class InvestmentRecordWithChain(
        val record: InvestmentRecord,
        val chain: String,
    ) {
        /**
         * Each accessor substitutes a display default for a missing field; chain here is the chain
         * that was queried, not the record's derived chain.
         */
        val investmentId: Int get() = record.investmentId
        val canClaim: Boolean get() = record.canClaim == true
        val investChain: String get() = record.investChain ?: chain
        val principal: String get() = record.principal ?: "0"
        val profit: String get() = record.profit ?: "0"
        /**
         * Falls back to principal, so a record with only principal "50" reports "50".
         */
        val totalAmount: String get() = record.totalAmount ?: record.principal ?: "0"
        val apy: String get() = record.apy ?: "0.00"
        val protocolName: String get() = record.protocolName
    }

    /** 各链投资汇总 */
    data class AllChainInvestmentSummary(
        val totalInvestments: Int,
        val totalPrincipal: Double,
        val totalProfit: Double,
        val allInvestments: List<InvestmentRecordWithChain>,
        val claimableInvestments: List<InvestmentRecordWithChain>,
    ) {
        val hasClaimable: Boolean get() = claimableInvestments.isNotEmpty()

        /** 生成持仓描述文本 */
        fun positionContent(): String {
            // Both must be zero; a zero count with a positive principal still produces the full
            // text.
            if (totalInvestments == 0 && totalPrincipal == 0.0) {
                return "You currently have no active USDT staking positions across all chains."
            }
            val sb = StringBuilder()
            sb.appendLine("Your current USDT staking positions:")
            sb.appendLine()
            sb.appendLine("Total Investments: $totalInvestments")
            // String.format uses the default locale, so 1234.5 prints as "1234.50" in English
            // locales but may use a comma decimal separator elsewhere.
            sb.appendLine("Total Principal: ${"%.2f".format(totalPrincipal)} USDT")
            sb.appendLine("Total Profit: ${"%.2f".format(totalProfit)} USDT")
            sb.appendLine()
            if (allInvestments.isNotEmpty()) {
                sb.appendLine("Investment Details:")
                allInvestments.forEachIndexed { index, inv ->
                    sb.appendLine("${index + 1}. Protocol: ${inv.protocolName}, Chain: ${inv.investChain}, Principal: ${inv.principal} USDT, Profit: ${inv.profit} USDT, APY: ${inv.apy}%")
                }
                sb.appendLine()
            }
            // Groups by queried chain and sorts names alphabetically, so "arbitrum" lists before
            // "bsc"; these per-chain sums re-parse record strings and count non-numeric values as
            // 0, so they can differ from the header totals, which come from server fields.
            val byChain = allInvestments.groupBy { it.chain }.toSortedMap()
            if (byChain.isNotEmpty()) {
                sb.appendLine("By Chain:")
                byChain.forEach { (chain, invs) ->
                    val totalP = invs.sumOf { it.principal.toDoubleOrNull() ?: 0.0 }
                    val totalF = invs.sumOf { it.profit.toDoubleOrNull() ?: 0.0 }
                    sb.appendLine("$chain: ${invs.size} investment(s), Principal: ${"%.2f".format(totalP)} USDT, Profit: ${"%.2f".format(totalF)} USDT")
                }
            }
            // Drops the trailing newline and any blank line left by the last section.
            return sb.toString().trimEnd()
        }
    }

    @JsonClass(generateAdapter = true)
    private data class ClaimResponse(
        val status: String? = null,
        val success: Boolean? = null,
        val message: String? = null,
        val data: ClaimData? = null,
    ) {
        @JsonClass(generateAdapter = true)
        data class ClaimData(
            val totalAmount: String? = null,
        )
    }

    /**
     * 并发查询各链 → 按顺序等待结果并聚合汇总
     */
    suspend fun fetchAllChainInvestmentSummary(address: String): AllChainInvestmentSummary = coroutineScope {
        // These accumulators are only changed in the await loop below, never inside the async
        // blocks.
        val allInvestments = mutableListOf<InvestmentRecordWithChain>()
        var totalInvestments = 0
        var totalPrincipal = 0.0
        var totalProfit = 0.0

        // One async request per chain inside coroutineScope; if any request or parse throws, await
        // rethrows it and the scope cancels the others, so the whole summary fails.
        val results = chains.map { chain ->
            async {
                val json = http.get(
                    AppConfig.walletAPI,
                    "/wallets/investment/records/${address}/",
                    mapOf("chain" to chain, "status" to "active"),
                )
                chain to parseChainData(json)
            }
        }

        for (deferred in results) {
            val (chain, block) = deferred.await()
            // A null block means the body parsed to null or neither envelope shape matched.
            if (block == null) continue
            val principal = block.totalPrincipal?.toDoubleOrNull() ?: 0.0
            val profit = block.totalProfit?.toDoubleOrNull() ?: 0.0
            val count = block.totalInvestments ?: 0
            // Chains reporting no count and no principal are skipped along with any records they
            // list.
            if (count <= 0 && principal <= 0.0) continue
            // Totals come from the block's summary fields, not from summing the individual
            // records.
            totalInvestments += count
            totalPrincipal += principal
            totalProfit += profit
            block.investments.orEmpty().forEach { record ->
                allInvestments += InvestmentRecordWithChain(record, chain)
            }
        }

        AllChainInvestmentSummary(
            totalInvestments = totalInvestments,
            totalPrincipal = totalPrincipal,
            totalProfit = totalProfit,
            allInvestments = allInvestments,
            claimableInvestments = allInvestments.filter { it.canClaim },
        )
    }

    suspend fun fetchUSDTPositions(address: String): List<WithdrawPosition> = coroutineScope {
        val rows = mutableListOf<WithdrawPosition>()
        val results = chains.map { chain ->
            async { fetchRecords(address, chain) }
        }
        for (deferred in results) rows.addAll(deferred.await())
        // With no rows from any chain, the result is a single USDT placeholder on bsc; otherwise
        // the largest amount comes first.
        if (rows.isEmpty()) listOf(placeholder("bsc", "USDT")) else rows.sortedByDescending { it.totalAmount }
    }

    /**
     * Same request as claimUSDT; the returned amount is discarded.
     */
    suspend fun withdrawUSDT(chain: String, investmentId: Int, token: String) {
        claimUSDT(chain, investmentId, token)
    }

    /**
     * POST `/wallets/investment/claim/` 快捷取款。
     * Body 仅 `{chain, investment_id}`。
     * @return 领取总金额
     */
    suspend fun claimUSDT(chain: String, investmentId: Int, token: String): String {
        // investment_id is written as an unquoted number; the token goes to post separately, not
        // into the body.
        val body = """{"chain":"$chain","investment_id":$investmentId}"""
        val response = http.post("${AppConfig.walletAPI}/wallets/investment/claim/", body, token)
        // fromJson returns null for a JSON null body, which becomes "Claim failed"; malformed JSON
        // throws from the adapter instead.
        val resp = moshi.adapter(ClaimResponse::class.java).fromJson(response)
            ?: error("Claim failed")
        // Either marker counts as success; e.g. status "ok" with success true still returns
        // data.totalAmount, or "0" when absent.
        if (resp.status == "success" || resp.success == true) {
            return resp.data?.totalAmount ?: "0"
        }
        // Throws IllegalStateException carrying the server message when one is present.
        error(resp.message ?: "Claim failed")
    }

    fun usdcPlaceholder(): WithdrawPosition = WithdrawPosition(
        id = "usdc-bsc-placeholder",
        chain = "bsc",
        investmentId = null,
        totalAmount = 0.0,
        isPlaceholder = true,
        token = "USDC",
    )

    /**
     * Full and short names map to the same labels, case-insensitively: "Arbitrum" and "arb" both
     * give "ARB", while an unknown "polygon" gives "Polygon".
     */
    fun formatChainLabel(chain: String): String = when (chain.lowercase()) {
        "bsc", "eth", "arb", "op", "base" -> chain.uppercase()
        "ethereum" -> "ETH"
        "arbitrum" -> "ARB"
        "optimism" -> "OP"
        else -> chain.replaceFirstChar { it.uppercase() }
    }

    // ── Internal ──

    @JsonClass(generateAdapter = true)
    private data class ChainDataBlock(
        val totalInvestments: Int? = null,
        val totalPrincipal: String? = null,
        val totalProfit: String? = null,
        val investments: List<InvestmentRecord>? = null,
    )

    /**
     * 解析投资记录响应，统一处理 `status`/`data` 包络：
     *   1. `{status, data: {data: {data: {...}}}}` 优先取最内层
     *   2. 否则取 `{status, data: {data: {...}}}` 中的直接字段
     */
    private fun parseChainData(json: String): ChainDataBlock? {
        val envelope = moshi.adapter(RecordsEnvelope::class.java).fromJson(json) ?: return null
        /**
         * Prefers the innermost data.data.data block; otherwise uses the direct fields on
         * data.data only when count, principal or investments is present, so a block with only
         * totalProfit yields null.
         */
        return envelope.data?.data?.data
            ?: envelope.data?.data?.takeIf { it.totalInvestments != null || it.totalPrincipal != null || it.investments != null }
                ?.let { ChainDataBlock(it.totalInvestments, it.totalPrincipal, it.totalProfit, it.investments) }
    }

    private suspend fun fetchRecords(address: String, chain: String): List<WithdrawPosition> {
        val json = http.get(
            AppConfig.walletAPI,
            "/wallets/investment/records/${address}/",
            mapOf("chain" to chain, "status" to "active"),
        )
        val block = parseChainData(json)
        val records = block?.investments.orEmpty()
        return records.mapNotNull { r ->
            val amount = r.totalAmount?.toDoubleOrNull() ?: r.principal?.toDoubleOrNull() ?: 0.0
            if (amount <= 0) return@mapNotNull null
            WithdrawPosition(
                id = "${chain}-${r.investmentId}",
                chain = r.chain,
                investmentId = r.investmentId,
                totalAmount = amount,
                isPlaceholder = false,
                token = "USDT",
            )
        }
    }

    /**
     * Id follows the usdcPlaceholder pattern: token "USDT" on "bsc" gives "usdt-bsc-placeholder".
     */
    private fun placeholder(chain: String, token: String): WithdrawPosition = WithdrawPosition(
        id = "${token.lowercase()}-$chain-placeholder",
        chain = chain,
        investmentId = null,
        totalAmount = 0.0,
        isPlaceholder = true,
        token = token,
    )

    @JsonClass(generateAdapter = true)
    private data class RecordsEnvelope(
        val status: String? = null,
        val data: RecordsInner? = null,
    )

    @JsonClass(generateAdapter = true)
    private data class RecordsInner(val data: RecordsBlock? = null)

    /**
     * Holds both shapes parseChainData accepts: a nested data block or the same fields directly.
     */
    @JsonClass(generateAdapter = true)
    private data class RecordsBlock(
        val success: Boolean? = null,
        val data: ChainDataBlock? = null,
        // 无内层 data 时的直接字段
        val totalInvestments: Int? = null,
        val totalPrincipal: String? = null,
        val totalProfit: String? = null,
        val investments: List<InvestmentRecord>? = null,
    )
}
