/*
 * Wraps the wallet-profile HTTP endpoints for trading agents: deposit addresses, on-chain and
 * virtual portfolios, balances, strategy data, deposits, withdrawals and chat feedback. Most
 * agent-specific calls resolve the agent id to a TradingAgentDepositRoute and take the endpoint
 * path, query and body shape from it. The two trade routes send a token, while portfolio reads on
 * relay routes pass agentId and address as query parameters. Responses go through
 * http.decodeEnvelope into the nested Moshi classes, and numeric strings become finite doubles
 * that default to 0. Several read paths turn failures into null, zero or an empty portfolio, while
 * the write methods add no error handling of their own.
 */
package com.dormevia.app.core.network

import com.dormevia.app.core.config.AppConfig
import com.dormevia.app.core.fundstransfer.FundsTransferConfig
import com.dormevia.app.core.fundstransfer.TradingAgentDepositRoute
import com.dormevia.app.core.fundstransfer.TradingAgentStrategy
import com.dormevia.app.core.fundstransfer.TradingStrategyPortfolio
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Keeps no mutable state, so each call depends only on its arguments, the injected client and the
 * static config objects.
 */
@Singleton
class TradingAgentFundingApi @Inject constructor(
    private val http: HttpClient,
) {
    /**
     * Built by fetchTokenBalances; the zero defaults let a missing or failed portfolio read as 0
     * USD rather than null.
     */
    data class TokenBalances(
        val onChainPortfolioUsd: Double = 0.0,
        val virtualPortfolioUsd: Double = 0.0,
        val onChainUsdtBalance: Double = 0.0,
        val virtualUsdtBalance: Double = 0.0,
    ) {
        /** USDT amount usable for withdrawal on the active trading mode. */
        fun activeWithdrawBalance(isOnChain: Boolean): Double =
            if (isOnChain) onChainUsdtBalance else virtualUsdtBalance
    }

    /** Balance of the wallet's virtual-trade agent account; 0 when missing. */
    suspend fun fetchVirtualAccountBalance(address: String): Double {
        // Sends no token, so this account is looked up by wallet address alone.
        val body = http.get(
            AppConfig.walletProfileAPI,
            "/wallets/virtual-trade-agent/account/",
            mapOf("address" to address),
        )
        // A null envelope or a missing balance gives 0.0, but a failed request is not caught here;
        // fetchVirtualTradeChartData wraps it for that reason.
        val data = http.decodeEnvelope(VirtualAccountBalance::class.java, body)
        return data?.balance ?: 0.0
    }

    /** Virtual account balance plus the virtual portfolio values of the configured agents. */
    suspend fun fetchVirtualTradeChartData(address: String): VirtualTradeChartData {
        // runCatching turns a failed account fetch into 0, so the per-agent totals below still
        // load.
        val walletVirtualUsd = runCatching {
            fetchVirtualAccountBalance(address)
        }.getOrDefault(0.0)
        // Fetches each configured agent's virtual portfolio in turn and sums the totals; a failed
        // or missing one adds 0, so agents returning "120.5" and null sum to 120.5.
        val allocationVirtualUsd = FundsTransferConfig.virtualTradePortfolioAgentIds.sumOf { agentId ->
            val portfolio = fetchVirtualPortfolio(agentId, address)
            parseUsd(portfolio?.totalValueUsd)
        }
        return VirtualTradeChartData(
            walletVirtualUsd,
            allocationVirtualUsd,
        )
    }

    /** On-chain portfolio value per allocation agent, keyed by normalized agent id; agents without value are skipped. */
    suspend fun fetchTradingOnChainAllocationUsd(
        address: String,
        token: String,
    ): Map<String, Double> =
        FundsTransferConfig.tradingAllocationAgentIds.mapNotNull { agentId ->
            val onChain = runCatching {
                // fetchTokenBalances also loads the virtual portfolio when supported, but only the
                // on-chain value is kept here; any thrown error counts as 0.
                fetchTokenBalances(agentId, address, token).onChainPortfolioUsd
            }.getOrDefault(0.0)
            // Zero, negative and failed values are dropped, so the map holds only positive
            // amounts.
            if (onChain <= 0) return@mapNotNull null
            // Keys are trimmed and lowercased, so " TradingAgent" becomes "tradingagent"; if two
            // ids normalize alike, toMap keeps the later entry.
            agentId.trim().lowercase() to onChain
        }.toMap()

    /**
     * Exceptions from fetchInvestmentAddressInfo propagate, and that method already rejects blank
     * addresses.
     */
    suspend fun fetchInvestmentAddress(agentId: String, token: String): String =
        fetchInvestmentAddressInfo(agentId, token).walletAddress.orEmpty()

    suspend fun fetchInvestmentAddressInfo(agentId: String, token: String): WalletAddressData {
        // Trade routes need no query because the token identifies the wallet; relay routes also
        // send the agentId.
        val (path, params) = when (TradingAgentDepositRoute.resolve(agentId)) {
            TradingAgentDepositRoute.LEGACY_TRADE ->
                "/wallets/trade-agent/address/" to null
            TradingAgentDepositRoute.MOSS_TRADE ->
                "/wallets/moss-trade-agent/address/" to null
            TradingAgentDepositRoute.RELAY_OFFICIAL ->
                "/wallets/official-trading-agent/address/" to mapOf("agentId" to agentId)
            TradingAgentDepositRoute.RELAY_CUSTOM ->
                "/wallets/custom-trade-agent/address/" to mapOf("agentId" to agentId)
        }
        // Unlike the relay portfolio reads, every address route sends the token.
        val body = http.get(AppConfig.walletProfileAPI, path, params.orEmpty(), token)
        val addr = http.decodeEnvelope(WalletAddressData::class.java, body)
        val wallet = addr?.walletAddress
        // A null envelope or a null or blank address throws, so callers never receive an empty
        // deposit address from this method.
        if (wallet.isNullOrBlank()) {
            throw IllegalArgumentException("Deposit address unavailable")
        }
        return addr!!.copy(wallet)
    }

    suspend fun fetchTradingPortfolio(
        agentId: String,
        token: String,
        address: String? = null,
    ): PortfolioData? {
        // Any exception on any route, including the address checks below, ends in the catch and
        // yields null.
        val route = TradingAgentDepositRoute.resolve(agentId)
        return try {
            when (route) {
                TradingAgentDepositRoute.LEGACY_TRADE,
                TradingAgentDepositRoute.MOSS_TRADE,
                -> {
                    // Only MOSS_TRADE gets its own path; LEGACY_TRADE uses the plain trade-agent
                    // path.
                    val path = when (route) {
                        TradingAgentDepositRoute.MOSS_TRADE ->
                            "/wallets/moss-trade-agent/portfolio/"
                        else -> "/wallets/trade-agent/portfolio/"
                    }
                    val body = http.get(AppConfig.walletProfileAPI, path, token = token)
                    http.decodeEnvelope(PortfolioData::class.java, body)
                }
                TradingAgentDepositRoute.RELAY_OFFICIAL -> {
                    // This throw is caught below, so a relay route called without an address
                    // returns null instead of failing.
                    if (address.isNullOrBlank()) throw IllegalArgumentException("Address required")
                    // Relay portfolio reads send agentId and address as query parameters and no
                    // token.
                    val body = http.get(
                        AppConfig.walletProfileAPI,
                        "/wallets/official-trading-agent/portfolio/",
                        mapOf("agentId" to agentId, "address" to address),
                    )
                    http.decodeEnvelope(PortfolioData::class.java, body)
                }
                TradingAgentDepositRoute.RELAY_CUSTOM -> {
                    if (address.isNullOrBlank()) throw IllegalArgumentException("Address required")
                    val body = http.get(
                        AppConfig.walletProfileAPI,
                        "/wallets/custom-trade-agent/portfolio/",
                        mapOf("agentId" to agentId, "address" to address),
                    )
                    http.decodeEnvelope(PortfolioData::class.java, body)
                }
            }
        } catch (e: Exception) {
            null
        }
    }

    suspend fun submitAiChatFeedback(
        question: String,
        answer: String,
        isSatisfied: Boolean,
        feedbackDetail: String,
        token: String,
    ) {
        // The body is assembled by hand: the three text fields go through jsonString, while
        // isSatisfied is written as a bare true or false literal.
        val body = buildString {
            append("{")
            append("\"question\":").append(jsonString(question)).append(",")
            append("\"answer\":").append(jsonString(answer)).append(",")
            append("\"isSatisfied\":").append(isSatisfied.toString()).append(",")
            append("\"feedbackDetail\":").append(jsonString(feedbackDetail))
            append("}")
        }
        // The response is not read; the method only posts.
        http.post("${AppConfig.walletProfileAPI}/wallets/ai-chat-feedback/", body, token)
    }

    suspend fun depositVirtualUSDT(agentId: String, address: String, amount: Double, token: String) {
        // The amount is written as a JSON string from Double.toString, so 12.5 is sent as "12.5";
        // agentId and address are placed inside quotes as given.
        val body = """{"agentId":"$agentId","address":"$address","amount":"$amount"}"""
        http.post("${AppConfig.walletProfileAPI}/wallets/virtual-trade-agent/deposit/", body, token)
    }

    /** Records an on-chain deposit with the backend, using the agent's deposit route. */
    suspend fun recordOnChainDeposit(
        agentId: String,
        txHash: String,
        strategy: String?,
        token: String,
    ) {
        // Trade routes send the strategy, defaulting to "balanced" when null; relay routes send
        // the agentId instead and ignore the strategy.
        val (path, body) = when (TradingAgentDepositRoute.resolve(agentId)) {
            TradingAgentDepositRoute.LEGACY_TRADE ->
                "/wallets/trade-agent/deposit/" to
                    """{"txHash":"$txHash","strategy":"${strategy ?: "balanced"}"}"""
            TradingAgentDepositRoute.MOSS_TRADE ->
                "/wallets/moss-trade-agent/deposit/" to
                    """{"txHash":"$txHash","strategy":"${strategy ?: "balanced"}"}"""
            TradingAgentDepositRoute.RELAY_OFFICIAL ->
                "/wallets/official-trading-agent/deposit/" to
                    """{"agentId":"$agentId","txHash":"$txHash"}"""
            TradingAgentDepositRoute.RELAY_CUSTOM ->
                "/wallets/custom-trade-agent/deposit/" to
                    """{"agentId":"$agentId","txHash":"$txHash"}"""
        }
        // path begins with a slash and is appended directly to the base URL.
        http.post("${AppConfig.walletProfileAPI}$path", body, token)
    }

    suspend fun withdrawVirtualUSDT(agentId: String, amount: Double, token: String) {
        // The virtual withdraw body carries agentId and amount but no address, unlike
        // depositVirtualUSDT.
        val body = """{"agentId":"$agentId","amount":"$amount"}"""
        http.post("${AppConfig.walletProfileAPI}/wallets/virtual-trade-agent/withdraw/", body, token)
    }

    /** Withdraws from an on-chain agent, using the agent's deposit route. */
    suspend fun withdrawOnChain(agentId: String, amount: Double, token: String) {
        // Trade routes tell agents apart by path alone and send only the amount; relay routes add
        // the agentId.
        val (path, body) = when (TradingAgentDepositRoute.resolve(agentId)) {
            TradingAgentDepositRoute.LEGACY_TRADE ->
                "/wallets/trade-agent/withdraw/" to """{"amount":"$amount"}"""
            TradingAgentDepositRoute.MOSS_TRADE ->
                "/wallets/moss-trade-agent/withdraw/" to """{"amount":"$amount"}"""
            TradingAgentDepositRoute.RELAY_OFFICIAL ->
                "/wallets/official-trading-agent/withdraw/" to
                    """{"agentId":"$agentId","amount":"$amount"}"""
            TradingAgentDepositRoute.RELAY_CUSTOM ->
                "/wallets/custom-trade-agent/withdraw/" to
                    """{"agentId":"$agentId","amount":"$amount"}"""
        }
        http.post("${AppConfig.walletProfileAPI}$path", body, token)
    }

    /**
     * Passes the fixed id "TradingAgent" through withdrawOnChain, so the route comes from
     * TradingAgentDepositRoute.resolve on that id.
     */
    suspend fun withdrawLegacyTradingAgent(amount: Double, token: String) =
        withdrawOnChain("TradingAgent", amount, token)

    suspend fun fetchTokenBalances(
        agentId: String,
        address: String,
        token: String,
    ): TokenBalances {
        // Null when a trade route has a blank token or when any request or decode fails.
        val onChain = fetchPortfolio(agentId, address, token)
        // Agents without virtual trading skip the request, so their virtual fields stay 0.
        val virtual = if (FundsTransferConfig.supportsVirtualTradePortfolio(agentId)) {
            fetchVirtualPortfolio(agentId, address)
        } else {
            null
        }
        return TokenBalances(
            onChainPortfolioUsd = parseUsd(onChain?.totalValueUsd),
            virtualPortfolioUsd = parseUsd(virtual?.totalValueUsd),
            onChainUsdtBalance = parseOnChainUsdt(onChain),
            virtualUsdtBalance = parseVirtualUsdt(virtual),
        )
    }

    /**
     * Prefers a positive USDT token balance and falls back to the portfolio's total USD value;
     * tokens USDT "0" with total "50" gives 50.0.
     */
    private fun parseOnChainUsdt(portfolio: PortfolioData?): Double {
        if (portfolio == null) return 0.0
        // The symbol match ignores case and the first match wins; a null symbol never matches.
        val usdt = portfolio.tokens?.firstOrNull { it.symbol.equals("USDT", ignoreCase = true) }
        val fromToken = usdt?.balance?.toDoubleOrNull() ?: 0.0
        if (fromToken > 0) return fromToken
        val portfolioUsd = parseUsd(portfolio.totalValueUsd)
        // A negative total is clamped to 0 here.
        return if (portfolioUsd > 0) portfolioUsd else 0.0
    }

    /**
     * Same lookup as parseOnChainUsdt, except a negative total is returned unchanged.
     */
    private fun parseVirtualUsdt(portfolio: PortfolioData?): Double {
        if (portfolio == null) return 0.0
        val usdt = portfolio.tokens?.firstOrNull { it.symbol.equals("USDT", ignoreCase = true) }
        val fromToken = usdt?.balance?.toDoubleOrNull() ?: 0.0
        if (fromToken > 0) return fromToken
        return parseUsd(portfolio.totalValueUsd)
    }

    /**
     * Unlike fetchTradingPortfolio, a blank token on trade routes returns null without a request,
     * and relay routes do not check the address.
     */
    private suspend fun fetchPortfolio(
        agentId: String,
        address: String,
        token: String?,
    ): PortfolioData? {
        val route = TradingAgentDepositRoute.resolve(agentId)
        return try {
            val body = when (route) {
                TradingAgentDepositRoute.LEGACY_TRADE,
                TradingAgentDepositRoute.MOSS_TRADE,
                -> {
                    // This return leaves the whole function from inside the try.
                    if (token.isNullOrBlank()) return null
                    val path = when (route) {
                        TradingAgentDepositRoute.MOSS_TRADE ->
                            "/wallets/moss-trade-agent/portfolio/"
                        else -> "/wallets/trade-agent/portfolio/"
                    }
                    http.get(AppConfig.walletProfileAPI, path, token = token)
                }
                TradingAgentDepositRoute.RELAY_OFFICIAL ->
                    http.get(
                        AppConfig.walletProfileAPI,
                        "/wallets/official-trading-agent/portfolio/",
                        mapOf("agentId" to agentId, "address" to address),
                    )
                TradingAgentDepositRoute.RELAY_CUSTOM ->
                    http.get(
                        AppConfig.walletProfileAPI,
                        "/wallets/custom-trade-agent/portfolio/",
                        mapOf("agentId" to agentId, "address" to address),
                    )
            }
            http.decodeEnvelope(PortfolioData::class.java, body)
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Reads the virtual portfolio by agentId and address with no token; any failure becomes null.
     */
    private suspend fun fetchVirtualPortfolio(
        agentId: String,
        address: String,
    ): PortfolioData? =
        try {
            val body = http.get(
                AppConfig.walletProfileAPI,
                "/wallets/virtual-trade-agent/portfolio/",
                mapOf("agentId" to agentId, "address" to address),
            )
            http.decodeEnvelope(PortfolioData::class.java, body)
        } catch (e: Exception) {
            null
        }

    /**
     * Null, non-numeric, NaN and infinite inputs all give 0.0, so "12.3" becomes 12.3 and "NaN"
     * becomes 0.0; negative numbers pass through.
     */
    private fun parseUsd(raw: String?): Double =
        raw?.toDoubleOrNull()?.takeIf { it.isFinite() } ?: 0.0

    suspend fun fetchStrategyPortfolio(agentId: String, token: String): TradingStrategyPortfolio {
        // Routes that do not use a strategy on deposit get a default portfolio without any
        // request.
        if (!TradingAgentDepositRoute.resolve(agentId).usesStrategyOnDeposit) {
            return TradingStrategyPortfolio()
        }
        // Any strategy route other than MOSS_TRADE reads the plain trade-agent path.
        val path = when (TradingAgentDepositRoute.resolve(agentId)) {
            TradingAgentDepositRoute.MOSS_TRADE -> "/wallets/moss-trade-agent/portfolio/"
            else -> "/wallets/trade-agent/portfolio/"
        }
        return try {
            val body = http.get(AppConfig.walletProfileAPI, path, token = token)
            // The same portfolio endpoint is decoded as StrategyPortfolioData; a null envelope
            // gives the default portfolio.
            val data = http.decodeEnvelope(StrategyPortfolioData::class.java, body)
                ?: return TradingStrategyPortfolio()
            mapStrategyPortfolio(data)
        } catch (e: Exception) {
            TradingStrategyPortfolio()
        }
    }

    private fun mapStrategyPortfolio(data: StrategyPortfolioData?): TradingStrategyPortfolio {
        if (data == null) return TradingStrategyPortfolio()
        // Starts from the fallback APY table and replaces only tiers whose min and max are both
        // present, so balanced with min 4 and max null keeps its fallback pair.
        val apy = TradingAgentStrategy.fallbackApy.toMutableMap()
        data.strategyApy?.let { map ->
            map.conservative?.takeIf { it.min != null && it.max != null }?.let {
                apy[TradingAgentStrategy.CONSERVATIVE] = it.min!! to it.max!!
            }
            map.balanced?.takeIf { it.min != null && it.max != null }?.let {
                apy[TradingAgentStrategy.BALANCED] = it.min!! to it.max!!
            }
            map.aggressive?.takeIf { it.min != null && it.max != null }?.let {
                apy[TradingAgentStrategy.AGGRESSIVE] = it.min!! to it.max!!
            }
        }
        // The deposited total is parsed like parseUsd, giving 0.0 for null, non-numeric or
        // infinite values, and the strategy string is mapped by TradingAgentStrategy.fromApi.
        return TradingStrategyPortfolio(
            data.totalDepositedUsd?.toDoubleOrNull()?.takeIf { it.isFinite() } ?: 0.0,
            TradingAgentStrategy.fromApi(data.strategy),
            apy,
        )
    }

    /**
     * Amounts arrive as strings and are converted to doubles by parseUsd in this class.
     */
    @JsonClass(generateAdapter = true)
    data class PortfolioData(
        @Json(name = "totalValueUsd") val totalValueUsd: String? = null,
        @Json(name = "totalDepositedUsd") val totalDepositedUsd: String? = null,
        @Json(name = "profitUsd") val profitUsd: String? = null,
        val strategy: String? = null,
        val tokens: List<PortfolioToken>? = null,
    )

    @JsonClass(generateAdapter = true)
    data class PortfolioToken(
        val symbol: String? = null,
        val balance: String? = null,
    )

    /**
     * If either bound is null, mapStrategyPortfolio ignores the tier and keeps its fallback range.
     */
    @JsonClass(generateAdapter = true)
    data class StrategyApyRange(
        val min: Double? = null,
        val max: Double? = null,
    )

    @JsonClass(generateAdapter = true)
    data class StrategyApyMap(
        val conservative: StrategyApyRange? = null,
        val balanced: StrategyApyRange? = null,
        val aggressive: StrategyApyRange? = null,
    )

    /**
     * Decoded from the same trade portfolio endpoints as PortfolioData, reading only the strategy
     * fields.
     */
    @JsonClass(generateAdapter = true)
    data class StrategyPortfolioData(
        val strategy: String? = null,
        @Json(name = "totalDepositedUsd") val totalDepositedUsd: String? = null,
        @Json(name = "strategyApy") val strategyApy: StrategyApyMap? = null,
    )
}
