/*
 * Turns wallet-service responses into the lists and figures the agent screens show. Agent
 * catalogues from two sources are merged under a trimmed, lower-cased id key, then filtered,
 * sorted and renamed for the home and explore views. The same key is used wherever agents from
 * different lists are matched. Asset stats JSON for one asset type is parsed into a payload of
 * summary stats, history points, per-agent rows and a time-sorted activity feed, and the companion
 * combines a real and a virtual payload into dashboard counts. Parse failures give empty values or
 * zero instead of throwing, and the network helpers turn fetch errors into empty lists.
 */
package com.dormevia.app.core.agents

import com.dormevia.app.core.network.WalletApi
import com.dormevia.app.core.util.NumberFormat
import java.text.SimpleDateFormat
import java.util.Locale
import javax.inject.Inject
import javax.inject.Singleton
import kotlin.math.abs
import kotlinx.coroutines.delay
import org.json.JSONArray
import org.json.JSONObject

/**
 * Agent marketplace merging and asset stats parsing.
 */
@Singleton
class AgentRepository @Inject constructor(
    private val walletApi: WalletApi,
) {
    /**
     * These instance methods delegate to the companion, so code holding the injected repository
     * and code calling the companion statically share one implementation.
     */
    fun hasPositiveProfitUsd(raw: String?): Boolean = Companion.hasPositiveProfitUsd(raw)

    fun parseUSDAmount(raw: String?): Double = Companion.parseUSDAmount(raw)

    fun formatUSD(value: Double): String = Companion.formatUSD(value)

    fun normalizeKey(agentId: String): String = Companion.normalizeKey(agentId)

    /** Assumes `AssetStatsAgentRow` fields as returned by the asset stats endpoint. */
    enum class AssetStatsAssetType(val raw: String) {
        // The raw value is sent as the asset type argument of the asset stats request. VIRTUAL
        // also makes every parsed transaction row count as virtual.
        REAL("real"),
        VIRTUAL("virtual"),
    }

    /**
     * Counts are kept as display strings because they are formatted once at parse time. The
     * single-payload parser leaves the working and idle counts at zero, and only
     * mapDashboardAssetStats fills them.
     */
    data class DashboardAssetStats(
        val tradesToday: String = "0",
        val alertsSent: String = "0",
        val activeAgentCount: Int = 0,
        val workingAgentCount: Int = 0,
        val idleAgentCount: Int = 0,
        val totalValueManaged: String = "$0.00",
    ) {
        companion object {
            val empty = DashboardAssetStats()
        }
    }

    /**
     * TRANSACTION rows come from trade records or per-agent transactions, and INSIGHT rows come
     * from alert insights. filterActivityRows maps the three feed filters onto these kinds.
     */
    enum class ActivityKind { TRANSACTION, INSIGHT }

    /**
     * id is built to be distinct within one feed. timestamp stays the raw server string and is
     * parsed only for sorting and for relative labels.
     */
    data class AgentActivityRow(
        val id: String,
        val kind: ActivityKind,
        val agentId: String? = null,
        val agentIcon: String? = null,
        val agentName: String? = null,
        val primary: String,
        val secondary: String? = null,
        val timestamp: String? = null,
        val isVirtual: Boolean = false,
    )

    enum class ActivityFeedFilter { ALL, TRANSACTIONS, NOTIFICATIONS }

    fun isPubliclyVisible(agent: WalletApi.ParticipantAgent): Boolean = Companion.isPubliclyVisible(agent)

    /**
     * Publicly visible, active agents without the daily outlook agent:
     * new agents first (by their new-tag order), then by rank.
     */
    fun exploreAgentsForHome(stats: List<WalletApi.ParticipantAgent>): List<WalletApi.ParticipantAgent> {
        // Matching goes through normalizeKey, so this id is excluded in any casing and with any
        // surrounding spaces.
        val dailyOutlookKey = normalizeKey("DailyOutlookAgent")
        // A null isActive still passes, so only agents explicitly marked inactive are dropped. The
        // sort is stable, so agents that compare equal keep their input order.
        return stats
            .asSequence()
            .filter { isPubliclyVisible(it) }
            .filter { it.isActive != false }
            .filter { normalizeKey(it.agentId) != dailyOutlookKey }
            .sortedWith(
                Comparator { a, b ->
                    val aNewIndex = OfficialTradingAgents.newTagSortIndex(a.agentId)
                    val bNewIndex = OfficialTradingAgents.newTagSortIndex(b.agentId)
                    // newTagSortIndex returns Int.MAX_VALUE for an agent with no new tag, and that
                    // value is how new agents are told apart here.
                    val aIsNew = aNewIndex != Int.MAX_VALUE
                    val bIsNew = bNewIndex != Int.MAX_VALUE

                    when {
                        // Any new agent sorts before any agent that is not new. Two new agents
                        // sort by ascending index, and equal indexes fall through to rank. Agents
                        // without a rank come after ranked ones, so ranks 3, 1 and null come out
                        // as 1, 3, null.
                        aIsNew != bIsNew -> if (aIsNew) -1 else 1
                        aIsNew && bIsNew && aNewIndex != bNewIndex -> aNewIndex - bNewIndex
                        else -> (a.rank ?: Int.MAX_VALUE) - (b.rank ?: Int.MAX_VALUE)
                    }
                },
            )
            .map { agent ->
                val listed = ListedAgents.entry(agent.agentId, agent.name)
                // A non-blank server name wins, then the listed entry's name, then the raw id.
                val resolvedName = when {
                    agent.name.isNullOrBlank().not() -> agent.name
                    else -> listed?.name ?: agent.agentId
                }
                // The subtitle falls back from the agent's own subName to its description and only
                // then to the listed entry. The icon works the other way round: the listed icon
                // takes priority over the agent's icon.
                val resolvedSubName = agent.subName ?: agent.description ?: listed?.subName
                val resolvedIcon = listed?.icon ?: agent.icon
                agent.copy(
                    name = resolvedName,
                    subName = resolvedSubName,
                    icon = resolvedIcon,
                )
            }
            .toList()
    }

    /**
     * Merges user-created (MARS) agents with the participant agent list.
     * Participant entries win; missing fields fall back to the user-created row.
     */
    fun mergeParticipantAgents(
        v4: List<WalletApi.ParticipantAgent>,
        mars: List<WalletApi.MarsAgentItem>,
    ): List<WalletApi.ParticipantAgent> {
        // This map is insertion-ordered and keyed by normalizeKey. User-created rows go in first.
        // A participant row with the same key replaces the value without moving its position, so
        // the order is user-created agents first, then participant-only agents in input order.
        val merged = linkedMapOf<String, WalletApi.ParticipantAgent>()

        mars.forEach { item ->
            val detail = item.agentDetail
            val agentId = item.agentId.trim()
            // Rows with a blank id are dropped, and a later user-created row with the same key
            // overwrites an earlier one.
            if (agentId.isEmpty()) return@forEach
            // Status is taken from auditStatus, then status, then the detail's status. Only
            // publish, published or approved, in any case, count as active, so an unaudited row is
            // stored with isActive false.
            val status = item.auditStatus ?: item.status ?: detail?.status ?: ""
            val normalizedStatus = status.lowercase()
            val isPublished = normalizedStatus == "publish" ||
                normalizedStatus == "published" ||
                normalizedStatus == "approved"
            // role is fixed to owner here, and that value drives the sort below as well as the
            // favourite and blueprint checks.
            merged[normalizeKey(agentId)] = WalletApi.ParticipantAgent(
                agentId = agentId,
                name = detail?.name ?: agentId,
                subName = detail?.description,
                icon = detail?.agentImage,
                isActive = isPublished,
                category = detail?.category,
                role = "owner",
                auditStatus = item.auditStatus ?: item.status,
                subscribeFee = detail?.subscribeFee,
                longDescription = detail?.description,
            )
        }

        v4.forEach { agent ->
            val key = normalizeKey(agent.agentId)
            if (key.isEmpty()) return@forEach
            val existing = merged[key]
            // Each field the participant row leaves null, and a blank name, is filled from the
            // user-created row. Fields not listed here, such as subscribeFee and longDescription,
            // come only from the participant row.
            val enriched = if (existing != null) {
                agent.copy(
                    name = agent.name.ifBlank { existing.name },
                    subName = agent.subName ?: existing.subName,
                    icon = agent.icon ?: existing.icon,
                    isActive = agent.isActive ?: existing.isActive,
                    category = agent.category ?: existing.category,
                    role = agent.role ?: existing.role,
                    auditStatus = agent.auditStatus ?: existing.auditStatus,
                    apy = agent.apy ?: existing.apy,
                    txCount = agent.txCount ?: existing.txCount,
                    totalUsers = agent.totalUsers ?: existing.totalUsers,
                )
            } else {
                agent
            }
            merged[key] = enriched
        }

        // sortedBy is stable and false sorts before true, so owner rows come first and each group
        // keeps its map order.
        return merged.values.sortedBy { it.role != "owner" }
    }

    fun canRemoveFavorite(agent: WalletApi.ParticipantAgent, walletAddress: String?): Boolean {
        // Two fixed ids can never be removed; they are compared after lower-casing but without
        // trimming. Owner rows are not removable either.
        val id = agent.agentId.lowercase()
        if (id == "savvyagentv2" || id == "savvyagent") return false
        return agent.role != "owner"
    }

    fun filteredExploreAgents(
        agents: List<WalletApi.ParticipantAgent>,
        myAgents: List<WalletApi.ParticipantAgent>,
        tag: String,
        sort: String,
        searchQuery: String,
    ): List<WalletApi.ParticipantAgent> {
        // Agents in pending or test audit states are removed before the tag filter runs.
        var list = agents.asSequence().filter { isPubliclyVisible(it) }.toList()
        // All or an empty tag keeps everything. My Agents keeps ids found in myAgents by
        // normalized key. Defi and Chat/Education each match any of several lower-cased category
        // words. Any other tag must appear, ignoring case, inside the category, so a null category
        // never matches it.
        list = when (tag) {
            "", "All" -> list
            "My Agents" -> {
                val myIds = myAgents.map { normalizeKey(it.agentId) }.toSet()
                list.filter { normalizeKey(it.agentId) in myIds }
            }
            "Defi" -> list.filter {
                val c = (it.category ?: "").lowercase()
                c.contains("defi") || c.contains("yield")
            }
            "Chat/Education" -> list.filter {
                val c = (it.category ?: "").lowercase()
                c.contains("chat") || c.contains("education") || c.contains("utility") || c.contains("research")
            }
            else -> list.filter { (it.category ?: "").contains(tag, ignoreCase = true) }
        }
        // The query is lower-cased but not trimmed. It matches as a substring of the name,
        // description, long description or subName.
        if (searchQuery.isNotBlank()) {
            val q = searchQuery.lowercase()
            list = list.filter {
                (it.name ?: "").lowercase().contains(q) ||
                    (it.description ?: "").lowercase().contains(q) ||
                    (it.longDescription ?: "").lowercase().contains(q) ||
                    (it.subName ?: "").lowercase().contains(q)
            }
        }
        // Returns sorts by APY descending, with null as 0. Newest sorts by rank ascending, with
        // null last. Any other value, including an empty one, sorts by transaction count
        // descending.
        list = when (sort) {
            "Returns" -> list.sortedByDescending { it.apy ?: 0.0 }
            "Newest" -> list.sortedBy { it.rank ?: Int.MAX_VALUE }
            else -> list.sortedByDescending { it.txCount ?: 0 }
        }
        return list
    }

    /** Skills whose agent is among the given participant ids. */
    fun skillsInUse(
        participantIds: Set<String>,
        allSkills: List<WalletApi.Skill>,
    ): List<WalletApi.Skill> = allSkills.filter { skill ->
        val agentId = skill.agentId
        // participantIds is compared as given, so callers must pass keys already produced by
        // normalizeKey. Skills without an agent id are never included.
        agentId != null && normalizeKey(agentId) in participantIds
    }

    fun cardHasAccess(agent: WalletApi.ParticipantAgent, subscribed: Boolean): Boolean {
        return AgentMarketplace.cardState(agent, subscribed).hasAccess
    }

    fun shouldHideBlueprintRow(agent: WalletApi.ParticipantAgent): Boolean {
        // Only owner rows in the test status are hidden; participant rows are never hidden here.
        if (agent.role != "owner") return false
        val status = (agent.auditStatus ?: "").lowercase()
        return status == "test"
    }

    fun blueprintStatusTag(agent: WalletApi.ParticipantAgent): String {
        val status = (agent.auditStatus ?: "").lowercase()
        // Order matters here: test and pending are checked before isActive, so an active row whose
        // status is test is still tagged test. Unlike isPubliclyVisible, this does not turn
        // hyphens or spaces into underscores.
        return when {
            status == "test" -> "test"
            status == "pending" || status == "pending_approval" -> "pending"
            status == "published" || status == "approved" || agent.isActive == true -> "published"
            else -> "unknown"
        }
    }

    /** Dashboard stats taken from the real asset stats payload. */
    suspend fun fetchAssetStatsDashboard(
        address: String,
        token: String,
    ): DashboardAssetStats = fetchAssetStatsPayload(address, token).stats

    /**
     * Full payload for one asset type (`real` or `virtual`) from a single request.
     */
    suspend fun fetchAssetStatsPayload(
        address: String,
        token: String?,
        assetType: AssetStatsAssetType = AssetStatsAssetType.REAL,
    ): AssetStatsPayload {
        // The asset type's raw value is sent with the request, and the same type decides whether
        // the parsed transaction rows are flagged virtual.
        val json = walletApi.fetchAssetStatsRaw(address, token, assetType.raw)
        return parseAssetStatsPayload(json, fromVirtualPayload = assetType == AssetStatsAssetType.VIRTUAL)
    }

    /**
     * Dates and amounts keep the server's strings. A missing key becomes an empty string; the
     * point itself is kept.
     */
    data class AssetHistoryPoint(val date: String, val valueUsd: String)

    data class ProfitHistoryPoint(val date: String, val profitUsd: String)

    data class AssetStatsToken(
        val symbol: String? = null,
        val balance: String? = null,
        val valueUsd: String? = null,
    )

    /**
     * Money fields are raw strings that are parsed on demand with parseUSDAmount. Blank values are
     * stored as null, which lets the companion fall back from profitUsd to the per-type profit and
     * then to estimatedProfitUsd.
     */
    data class AssetStatsAgentRow(
        val agentId: String,
        val name: String? = null,
        val icon: String? = null,
        val totalValueUsd: String? = null,
        val principalUsd: String? = null,
        val estimatedProfitUsd: String? = null,
        val profitUsd: String? = null,
        val realProfitUsd: String? = null,
        val virtualProfitUsd: String? = null,
        val tokens: List<AssetStatsToken> = emptyList(),
        val isPaused: Boolean = false,
    )

    data class AssetStatsPayload(
        val stats: DashboardAssetStats = DashboardAssetStats.empty,
        val assetHistory: List<AssetHistoryPoint> = emptyList(),
        val profitHistory: List<ProfitHistoryPoint> = emptyList(),
        val agents: List<AssetStatsAgentRow> = emptyList(),
        val totalProfitUsd: String? = null,
        val realProfitUsd: String? = null,
        val virtualProfitUsd: String? = null,
        val totalValueManagedUsd: Double = 0.0,
        val activityRows: List<AgentActivityRow> = emptyList(),
    ) {
        /**
         * This is true only for a strictly positive managed total. A zero or unparseable summary
         * value counts as not invested.
         */
        val hasInvestedInAgents: Boolean get() = totalValueManagedUsd > 0

        /**
         * The map is rebuilt on each access. Keys use the same trim and lower-casing as
         * normalizeKey, and when ids repeat, the last row wins.
         */
        val agentsById: Map<String, AssetStatsAgentRow>
            get() = agents.associateBy { it.agentId.trim().lowercase() }

        companion object {
            val empty = AssetStatsPayload()
        }
    }

    private fun parseAssetStatsPayload(
        json: String,
        fromVirtualPayload: Boolean = false,
    ): AssetStatsPayload {
        // Any exception discards the whole result and returns the empty payload. That includes
        // invalid JSON and getJSONObject hitting a non-object entry in the agents, history or
        // insight arrays.
        return try {
            val root = JSONObject(json)
            // The payload is accepted either wrapped in a data object or at the root.
            val data = root.optJSONObject("data") ?: root
            val summary = data.optJSONObject("summary")
            val agentsArr = data.optJSONArray("agents") ?: JSONArray()
            val assetArr = data.optJSONArray("assetHistory") ?: JSONArray()
            val profitArr = data.optJSONArray("profitHistory") ?: JSONArray()
            // A missing summary gives null here, which parseUSDAmount turns into 0.0, so the
            // managed total shows as $0.00.
            val totalValueManagedUsd = parseUSDAmount(summary?.optString("totalValueManagedUsd"))
            // activeAgentCount is the raw length of the agents array, including entries later
            // skipped for a blank id.
            val stats = DashboardAssetStats(
                tradesToday = formatIntStat(summary?.optInt("tradesToday") ?: 0),
                alertsSent = formatIntStat(summary?.optInt("alertsSent") ?: 0),
                activeAgentCount = agentsArr.length(),
                workingAgentCount = 0,
                idleAgentCount = 0,
                totalValueManaged = formatUSD(totalValueManagedUsd),
            )
            // Each point reads the camelCase key first and uses the snake_case key as the
            // optString fallback. Every dual-named field below follows the same pattern.
            val profitHistory = buildList {
                for (i in 0 until profitArr.length()) {
                    val item = profitArr.getJSONObject(i)
                    add(
                        ProfitHistoryPoint(
                            date = item.optString("date"),
                            profitUsd = item.optString("profitUsd", item.optString("profit_usd")),
                        ),
                    )
                }
            }
            val assetHistory = buildList {
                for (i in 0 until assetArr.length()) {
                    val item = assetArr.getJSONObject(i)
                    add(
                        AssetHistoryPoint(
                            date = item.optString("date"),
                            valueUsd = item.optString("valueUsd", item.optString("value_usd")),
                        ),
                    )
                }
            }
            val agentRows = buildList {
                for (i in 0 until agentsArr.length()) {
                    val item = agentsArr.getJSONObject(i)
                    // An agent with neither a camelCase nor a snake_case id is skipped by the
                    // continue inside the buildList loop.
                    val agentId = item.optString("agentId", item.optString("agent_id")).takeIf { it.isNotBlank() } ?: continue
                    val tokensArr = item.optJSONArray("tokens")
                    val tokens = buildList {
                        if (tokensArr != null) {
                            for (t in 0 until tokensArr.length()) {
                                // Token entries that are not objects are skipped instead of
                                // failing the parse, and blank token fields become null.
                                val tok = tokensArr.optJSONObject(t) ?: continue
                                add(
                                    AssetStatsToken(
                                        symbol = tok.optString("symbol").takeIf { it.isNotBlank() },
                                        balance = tok.optString("balance").takeIf { it.isNotBlank() },
                                        valueUsd = tok.optString("valueUsd", tok.optString("value_usd")).takeIf { it.isNotBlank() },
                                    ),
                                )
                            }
                        }
                    }
                    // principal and the real and virtual profits go through optNullableString,
                    // which also rejects the literal text null. The other amounts only reject
                    // blanks.
                    add(
                        AssetStatsAgentRow(
                            agentId = agentId,
                            name = item.optString("name").takeIf { it.isNotBlank() },
                            icon = item.optString("icon").takeIf { it.isNotBlank() },
                            totalValueUsd = item.optString("totalValueUsd", item.optString("total_value_usd")).takeIf { it.isNotBlank() },
                            principalUsd = optNullableString(item, "principalUsd", "principal_usd"),
                            estimatedProfitUsd = item.optString("estimatedProfitUsd", item.optString("estimated_profit_usd")).takeIf { it.isNotBlank() },
                            profitUsd = item.optString("profitUsd", item.optString("profit_usd")).takeIf { it.isNotBlank() },
                            realProfitUsd = optNullableString(item, "realProfitUsd", "real_profit_usd"),
                            virtualProfitUsd = optNullableString(item, "virtualProfitUsd", "virtual_profit_usd"),
                            tokens = tokens,
                            isPaused = when {
                                // The camelCase flag wins when it is present and non-null, then
                                // the snake_case one. Otherwise the agent counts as running.
                                item.has("isPaused") && !item.isNull("isPaused") -> item.optBoolean("isPaused")
                                item.has("is_paused") && !item.isNull("is_paused") -> item.optBoolean("is_paused")
                                else -> false
                            },
                        ),
                    )
                }
            }
            AssetStatsPayload(
                stats = stats,
                assetHistory = assetHistory,
                profitHistory = profitHistory,
                agents = agentRows,
                totalProfitUsd = optNullableString(summary, "totalProfitUsd", "total_profit_usd"),
                realProfitUsd = optNullableString(summary, "realProfitUsd", "real_profit_usd"),
                virtualProfitUsd = optNullableString(summary, "virtualProfitUsd", "virtual_profit_usd"),
                totalValueManagedUsd = totalValueManagedUsd,
                activityRows = buildActivityRows(
                    agentDicts = buildList {
                        // The raw agent objects are passed again so their nested transactions can
                        // supply the activity feed when no trade records are sent.
                        for (i in 0 until agentsArr.length()) add(agentsArr.getJSONObject(i))
                    },
                    insightDicts = data.optJSONArray("alertInsights")?.let { arr ->
                        buildList {
                            for (i in 0 until arr.length()) add(arr.getJSONObject(i))
                        }
                    },
                    tradeRecordDicts = (data.optJSONArray("tradeRecords") ?: data.optJSONArray("trade_records"))?.let { arr ->
                        buildList {
                            // Trade records are looked up under the camelCase key, then the
                            // snake_case key, and entries that are not objects are skipped.
                            for (i in 0 until arr.length()) add(arr.optJSONObject(i) ?: continue)
                        }
                    },
                    fromVirtualPayload = fromVirtualPayload,
                ),
            )
        } catch (_: Exception) {
            AssetStatsPayload.empty
        }
    }

    /**
     * Returns the value of the first key that is present, non-null, non-blank and not the text
     * null, without trimming it. A null object or no match gives null.
     */
    private fun optNullableString(obj: JSONObject?, vararg keys: String): String? {
        if (obj == null) return null
        for (key in keys) {
            if (obj.has(key) && !obj.isNull(key)) {
                val v = obj.optString(key)
                if (v.isNotBlank() && v != "null") return v
            }
        }
        return null
    }

    /**
     * Builds activity rows from trade records (or, without them, per-agent transactions)
     * plus alert insights, newest first.
     */
    fun buildActivityRows(
        agentDicts: List<JSONObject>,
        insightDicts: List<JSONObject>?,
        tradeRecordDicts: List<JSONObject>? = null,
        fromVirtualPayload: Boolean = false,
    ): List<AgentActivityRow> {
        val rows = mutableListOf<AgentActivityRow>()
        // This set holds the dedupe keys seen so far in this call, so the first occurrence of each
        // key is the one kept.
        val seenTxKeys = linkedSetOf<String>()

        fun appendTx(
            tx: JSONObject,
            fallbackAgentId: String,
            fallbackAgentName: String?,
            fallbackAgentIcon: String?,
            index: Int,
        ) {
            // Fields on the transaction override the per-agent fallbacks. Trade records get
            // unknown as the agent id and no name or icon.
            val agentId = readFlexibleString(tx, listOf("agentId", "agent_id")) ?: fallbackAgentId
            val agentName = readFlexibleString(tx, listOf("agentName", "agent_name", "name")) ?: fallbackAgentName
            val agentIcon = readFlexibleString(tx, listOf("agentIcon", "agent_icon", "icon")) ?: fallbackAgentIcon
            val tradeSide = parseTradeSide(tx)
            // A recognized buy or sell side gets a fixed label and a computed detail line.
            // Anything else uses the first descriptive text field, or Activity.
            val primary = when (tradeSide) {
                "buy" -> "Executed BUY"
                "sell" -> "Executed SELL"
                else -> readFlexibleString(tx, listOf("title", "action", "type", "summary", "headline", "name")) ?: "Activity"
            }
            val secondary = if (tradeSide != null) {
                formatTradeDetailLine(tx, tradeSide)
            } else {
                readFlexibleString(tx, listOf("subtitle", "detail", "description", "details", "body", "message"))
            }
            val ts = readFlexibleString(tx, listOf("timestamp", "createdAt", "created_at", "time", "ts", "occurredAt"))
            // Without an id or hash, the position in its source list is used, and that position
            // restarts at zero for each agent's transactions. The agent key in the dedupe key and
            // in the row id keeps those values from clashing across agents.
            val txId = readFlexibleString(tx, listOf("id", "hash", "txHash", "tx_hash")) ?: "$index"
            // Skip duplicates of the same transaction for the same agent, side and amount.
            val dedupe = "$txId:${normalizeKey(agentId)}:${tradeSide ?: ""}:${readFlexibleString(tx, listOf("amount")) ?: ""}"
            // For example, id abc for agent Foo with side buy and amount 10 gives abc:foo:buy:10,
            // so a second identical record is dropped.
            if (!seenTxKeys.add(dedupe)) return
            rows.add(
                AgentActivityRow(
                    id = "tx-${normalizeKey(agentId)}-$txId-$index",
                    kind = ActivityKind.TRANSACTION,
                    agentId = agentId,
                    agentIcon = agentIcon,
                    agentName = agentName,
                    primary = primary,
                    secondary = secondary,
                    timestamp = ts,
                    isVirtual = fromVirtualPayload || isVirtualTradeRecord(tx),
                ),
            )
        }

        // When trade records are present and non-empty, they replace the per-agent transaction
        // lists entirely.
        if (!tradeRecordDicts.isNullOrEmpty()) {
            tradeRecordDicts.forEachIndexed { index, tx ->
                appendTx(tx, "unknown", null, null, index)
            }
        } else {
            // An agent without an id still contributes its transactions, with an empty string as
            // the fallback id.
            agentDicts.forEach { agent ->
                val agentId = agent.optString("agentId", agent.optString("agent_id"))
                val agentName = agent.optString("name").takeIf { it.isNotBlank() }
                val agentIcon = agent.optString("icon").takeIf { it.isNotBlank() }
                val txs = agent.optJSONArray("transactions") ?: JSONArray()
                for (j in 0 until txs.length()) {
                    appendTx(txs.getJSONObject(j), agentId, agentName, agentIcon, j)
                }
            }
        }
        // Insights carry no agent data and are never virtual. A missing id falls back to the
        // index, and the index is also appended so that ids stay distinct.
        insightDicts?.forEachIndexed { index, obj ->
            val ts = obj.optString("timestamp")
            rows.add(
                AgentActivityRow(
                    id = "insight-${obj.optString("id", "$index")}-$index",
                    kind = ActivityKind.INSIGHT,
                    agentId = null,
                    agentIcon = null,
                    agentName = null,
                    primary = obj.optString("title", "Insight"),
                    secondary = obj.optString("description").takeIf { it.isNotBlank() },
                    timestamp = ts.takeIf { it.isNotBlank() },
                    isVirtual = false,
                ),
            )
        }
        // Rows whose timestamp is missing or unparseable get time 0 and sink to the end. The sort
        // is stable, so rows with equal times keep their insertion order, with transactions before
        // insights.
        return rows.sortedWith(
            compareByDescending { activityRowTimeMs(it) },
        )
    }

    /**
     * Works like optNullableString but trims, so whitespace-only values are skipped and the
     * returned value has no surrounding spaces.
     */
    private fun readFlexibleString(obj: JSONObject, keys: List<String>): String? {
        for (key in keys) {
            if (obj.has(key) && !obj.isNull(key)) {
                val v = obj.optString(key).trim()
                if (v.isNotEmpty() && v != "null") return v
            }
        }
        return null
    }

    private fun parseTradeSide(tx: JSONObject): String? {
        // Only the first non-empty key in this list is inspected. A type of swap therefore hides a
        // side of buy, and the result is null.
        val raw = readFlexibleString(
            tx,
            listOf(
                "type",
                "side",
                "tradeSide",
                "trade_side",
                "action",
                "tradeType",
                "trade_type",
            ),
        )?.lowercase() ?: return null
        return when {
            // This is a substring match, so market_buy gives buy. buy is tested first, so a value
            // containing both words counts as buy.
            raw == "buy" || "buy" in raw -> "buy"
            raw == "sell" || "sell" in raw -> "sell"
            else -> null
        }
    }

    private fun isVirtualTradeRecord(tx: JSONObject): Boolean {
        val chain = readFlexibleString(tx, listOf("chain"))?.lowercase()
        // The checks run in order and the first conclusive one decides: chain, then asset type,
        // then the boolean flags, where optBoolean also accepts the string true.
        if (chain == "virtual") return true
        val assetType = readFlexibleString(tx, listOf("assetType", "asset_type"))?.lowercase()
        if (assetType == "virtual") return true
        if (tx.has("isVirtual") && !tx.isNull("isVirtual")) return tx.optBoolean("isVirtual")
        if (tx.has("is_virtual") && !tx.isNull("is_virtual")) return tx.optBoolean("is_virtual")
        // Present, non-null flags have already returned above, so this check can only succeed
        // through the virtual key holding true or virtual.
        val flag = readFlexibleString(tx, listOf("virtual", "isVirtual", "is_virtual"))?.lowercase()
        return flag == "true" || flag == "virtual"
    }

    private fun formatTradeDetailLine(tx: JSONObject, side: String): String? {
        val amountRaw = readFlexibleString(tx, listOf("amount"))
        val priceRaw = readFlexibleString(tx, listOf("price", "priceUsd", "price_usd", "executionPrice", "execution_price"))
        val fromToken = readFlexibleString(tx, listOf("fromToken", "from_token"))
        val toToken = readFlexibleString(tx, listOf("toToken", "to_token"))
        // Thousands separators, and for the price a dollar sign, are stripped before parsing. A
        // price that does not parse or is not positive skips the swap format.
        val amount = amountRaw?.replace(",", "")?.toDoubleOrNull()
        val price = priceRaw?.replace("$", "")?.replace(",", "")?.toDoubleOrNull()
        // Worked example: amount 1,000 at price $2,500 on a buy gives 1000 / 2500 = 0.4 of the to
        // token, shown as 0.4 X at $2500.00 when the to token is X. A sell shows the from-token
        // amount unchanged.
        if (fromToken != null && toToken != null && amount != null && price != null && price > 0) {
            val priceLabel = formatTradePrice(priceRaw)
            return if (side == "buy") {
                // Buy amount is in quote currency; convert to token quantity.
                val tokenQty = amount / price
                "${formatTokenAmount(tokenQty)} $toToken at $priceLabel"
            } else {
                "${formatTokenAmount(amount)} $fromToken at $priceLabel"
            }
        }
        // This fallback format needs only three things: an amount, a symbol from the symbol-like
        // keys or either swap token, and any price text. formatTradePrice can print the price even
        // when it is not numeric.
        val symbol = readFlexibleString(tx, listOf("symbol", "asset", "token", "tokenSymbol", "token_symbol"))
            ?: toToken ?: fromToken
        if (amount != null && symbol != null && priceRaw != null) {
            return "${formatTokenAmount(amount)} $symbol at ${formatTradePrice(priceRaw)}"
        }
        // With no usable trade numbers, the first free-text detail field is shown, or null if
        // there is none.
        return readFlexibleString(
            tx,
            listOf(
                "subtitle",
                "detail",
                "details",
                "summary",
                "description",
                "body",
                "message",
            ),
        )
    }

    private fun formatTradePrice(raw: String?): String {
        // A numeric price is formatted with formatUSD, so 1,234.5 gives $1234.50. Other text is
        // shown as it is, with a dollar sign added if it lacks one, and null becomes a lone dollar
        // sign.
        val cleaned = (raw ?: "").replace("$", "").replace(",", "").trim()
        val n = cleaned.toDoubleOrNull()
        if (n != null) return formatUSD(n)
        return if (raw?.startsWith("$") == true) raw else "$${raw ?: ""}"
    }

    private fun formatTokenAmount(value: Double): String {
        // Non-finite values print as an empty string.
        if (!value.isFinite()) return ""
        val s = when {
            // Values of at least 0.01 get four decimals and smaller ones get six. Trailing zeros
            // and then a trailing dot are removed, so 2.0 gives 2 and 0.0000001 gives 0.
            abs(value) >= 1 -> String.format(Locale.US, "%.4f", value)
            abs(value) >= 0.01 -> String.format(Locale.US, "%.4f", value)
            else -> String.format(Locale.US, "%.6f", value)
        }
        return s.trimEnd('0').trimEnd('.')
    }

    /** Relative time label for activity rows. */
    fun formatActivityRelativeTime(raw: String?): String =
        formatActivityRelativeTimeStatic(raw)

    /**
     * Turns a space separator into T, then parses only the first 19 characters as a local
     * date-time, so fractional seconds and zone suffixes are ignored. Any failure gives 0.
     */
    private fun activityRowTimeMs(row: AgentActivityRow): Double {
        val ts = row.timestamp ?: return 0.0
        return try {
            val normalized = if (ts.contains("T")) ts else ts.replace(" ", "T")
            val fmt = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US)
            fmt.parse(normalized.take(19))?.time?.toDouble() ?: 0.0
        } catch (_: Exception) {
            0.0
        }
    }

    suspend fun fetchParticipantAgentsMerged(
        address: String,
        token: String,
    ): List<WalletApi.ParticipantAgent> {
        // Each source fails on its own to an empty list, so if one call fails the result is the
        // merge of the other source alone.
        val v4 = runCatching { walletApi.fetchUserAgents(address, token) }.getOrDefault(emptyList())
        val mars = runCatching { walletApi.fetchUserCreatedAgents(address, token) }.getOrDefault(emptyList())
        return mergeParticipantAgents(v4, mars)
    }

    suspend fun pollCreatedAgent(
        address: String,
        token: String,
        expectedId: String?,
        maxAttempts: Int = 12,
    ): WalletApi.MarsAgentItem? {
        // Fetches up to maxAttempts times with a 1.5 second pause after each miss, including the
        // last one. With the default 12 attempts, that is up to 18 seconds of waiting before null
        // is returned. A failed fetch counts as a miss.
        repeat(maxAttempts) {
            val mars = runCatching { walletApi.fetchUserCreatedAgents(address, token) }.getOrDefault(emptyList())
            // With an expected id, only a normalized-key match ends the poll. Without one, the
            // first item of any non-empty list is returned.
            if (!expectedId.isNullOrBlank()) {
                val match = mars.firstOrNull { normalizeKey(it.agentId) == normalizeKey(expectedId) }
                if (match != null) return match
            } else if (mars.isNotEmpty()) {
                return mars.first()
            }
            delay(1_500)
        }
        return null
    }

    companion object {
        /**
         * This is the shared matching key for agent ids across all lists: surrounding spaces
         * removed, then lower-cased.
         */
        fun normalizeKey(agentId: String): String = agentId.trim().lowercase()

        /**
         * The small threshold keeps zero from counting as profit: 0.00 gives false and $0.01 gives
         * true. Negatives and unparseable text give false.
         */
        fun hasPositiveProfitUsd(raw: String?): Boolean = parseUSDAmount(raw) > 1e-9

        fun parseUSDAmount(raw: String?): Double {
            // $1,234.50 gives 1234.5 and -$5 gives -5. Null, blank or non-numeric text gives 0.0,
            // so callers cannot tell a zero amount from a missing one.
            val cleaned = (raw ?: "").replace("$", "").replace(",", "").trim()
            return cleaned.toDoubleOrNull() ?: 0.0
        }

        /**
         * Prints two decimals with no thousands grouping, so 1234.5 gives $1234.50.
         */
        fun formatUSD(value: Double): String = String.format("$%.2f", value)

        fun formatCompactUSDValue(value: Double, maxFractionDigits: Int = 2): String {
            val absValue = abs(value)
            // Values of 1,000 and above are rounded to whole units with kotlin.math.round, which
            // rounds ties to even: 1,500,000 gives 2M but 2,500 gives 2K. Below 1,000, whole
            // numbers print without decimals and others with maxFractionDigits decimals, so 42.0
            // gives 42 and 12.5 gives 12.50, both with grouping.
            if (absValue >= 1_000_000_000) return "${kotlin.math.round(value / 1_000_000_000).toInt()}B"
            if (absValue >= 1_000_000) return "${kotlin.math.round(value / 1_000_000).toInt()}M"
            if (absValue >= 1_000) return "${kotlin.math.round(value / 1_000).toInt()}K"
            return if (maxFractionDigits == 0 || value == kotlin.math.round(value)) {
                String.format("%,.0f", value)
            } else {
                "%,.${maxFractionDigits}f".format(value)
            }
        }

        /**
         * Passing 0 fraction digits makes counts below 1,000 print as whole numbers.
         */
        fun formatCompactCount(value: Int): String = formatCompactUSDValue(value.toDouble(), 0)

        fun parseAgentStatisticsTvlUsd(tvl: String?): Double? {
            // Null or blank text gives null. Plain numbers parse directly; anything else goes
            // through parseUSDAmount, so non-numeric text becomes 0.0 rather than null. Infinite
            // results are rejected.
            val text = tvl?.trim()?.takeIf { it.isNotEmpty() } ?: return null
            val n = text.toDoubleOrNull() ?: parseUSDAmount(text)
            return n.takeIf { it.isFinite() }
        }

        fun formatTvlUsd(tvl: String?): String {
            // Only a null result shows --. For example, $1,200 gives $1K, and text that does not
            // parse shows $0.
            return parseAgentStatisticsTvlUsd(tvl)?.let { "$${formatCompactUSDValue(it)}" } ?: "--"
        }

        /**
         * Matches one fixed creator name after trimming, ignoring case. Null counts as not
         * official.
         */
        fun isDormeviaOfficialCreator(creator: String?): Boolean =
            (creator ?: "").trim().equals("dormevia", ignoreCase = true)

        fun resolveAgentCreatorBadgePath(creator: String?): String =
            if (isDormeviaOfficialCreator(creator)) {
                "v4/dormevia_official_agent"
            } else {
                "v4/dormevia_user_created_agent"
            }

        /**
         * A token is kept when its balance, parsed plainly or as a dollar amount, is positive, or
         * when its USD value is positive. A null agent gives an empty list.
         */
        fun getAssetStatsAgentTokensWithBalance(agent: AssetStatsAgentRow?): List<AssetStatsToken> =
            agent?.tokens.orEmpty().filter { token ->
                val balance = token.balance?.toDoubleOrNull() ?: parseUSDAmount(token.balance)
                val value = parseUSDAmount(token.valueUsd)
                balance > 0 || value > 0
            }

        fun agentHasPositiveAssetStatsBalance(agent: AssetStatsAgentRow?): Boolean {
            if (agent == null) return false
            // A positive total value is enough. Otherwise, any token with a positive balance or
            // value counts.
            if (parseUSDAmount(agent.totalValueUsd) > 0) return true
            return getAssetStatsAgentTokensWithBalance(agent).isNotEmpty()
        }

        fun resolveMyAgentAssetStatsRow(
            realAgent: AssetStatsAgentRow?,
            virtualAgent: AssetStatsAgentRow?,
        ): AssetStatsAgentRow? {
            // The virtual row is returned whenever the real one has no positive balance, even if
            // the virtual row is null or also empty.
            return if (agentHasPositiveAssetStatsBalance(realAgent)) realAgent else virtualAgent
        }

        fun getAssetStatsAgentProfitUsdByType(
            agent: AssetStatsAgentRow?,
            assetType: AssetStatsAssetType = AssetStatsAssetType.REAL,
        ): Double {
            if (agent == null) return 0.0
            // A non-null combined profitUsd wins for both asset types. Otherwise the type's own
            // profit is used, then the estimated profit, then 0.
            agent.profitUsd?.let { return parseUSDAmount(it) }
            return when (assetType) {
                AssetStatsAssetType.VIRTUAL -> parseUSDAmount(agent.virtualProfitUsd ?: agent.estimatedProfitUsd)
                AssetStatsAssetType.REAL -> parseUSDAmount(agent.realProfitUsd ?: agent.estimatedProfitUsd)
            }
        }

        fun getAssetSummaryProfitUsdByType(
            realProfitUsd: String?,
            virtualProfitUsd: String?,
            totalProfitUsd: String?,
            assetType: AssetStatsAssetType,
        ): Double = when (assetType) {
            // A non-null per-type value is used even if it does not parse, in which case it gives
            // 0. Only a null falls back to the total.
            AssetStatsAssetType.VIRTUAL -> {
                if (virtualProfitUsd != null) parseUSDAmount(virtualProfitUsd) else parseUSDAmount(totalProfitUsd)
            }
            AssetStatsAssetType.REAL -> {
                if (realProfitUsd != null) parseUSDAmount(realProfitUsd) else parseUSDAmount(totalProfitUsd)
            }
        }

        fun isAllProfitHistoryZero(points: List<ProfitHistoryPoint>): Boolean {
            // An empty history counts as all zero, and unparseable amounts count as zero.
            if (points.isEmpty()) return true
            return points.all { abs(parseUSDAmount(it.profitUsd)) < 1e-9 }
        }

        /**
         * The two trades-today strings are parsed and summed, so an unparseable side contributes
         * 0.
         */
        fun getCombinedAssetStatsTradesToday(
            real: AssetStatsPayload,
            virtual: AssetStatsPayload,
        ): Int = parseIntStat(real.stats.tradesToday) + parseIntStat(virtual.stats.tradesToday)

        fun mapDashboardAssetStats(
            real: AssetStatsPayload,
            virtual: AssetStatsPayload = AssetStatsPayload.empty,
        ): DashboardAssetStats {
            // Trades are summed across both payloads, but alerts and the total value managed come
            // only from the real payload.
            val tradesToday = getCombinedAssetStatsTradesToday(real, virtual)
            val alerts = parseIntStat(real.stats.alertsSent)
            val counts = countUniqueAgentsByPause(real.agents, virtual.agents)
            return DashboardAssetStats(
                tradesToday = formatIntStat(tradesToday),
                alertsSent = formatIntStat(alerts),
                activeAgentCount = counts.total,
                workingAgentCount = counts.workingCount,
                idleAgentCount = counts.idleCount,
                totalValueManaged = real.stats.totalValueManaged,
            )
        }

        /** Counts unique agents by paused state, skipping system chat agents. */
        fun countUniqueAgentsByPause(
            realAgents: List<AssetStatsAgentRow>,
            virtualAgents: List<AssetStatsAgentRow>,
        ): AgentPauseCounts {
            // For each normalized id, the value becomes true once the agent is paused in either
            // list. For example, real A running plus virtual a paused is one agent, counted idle:
            // total 1, working 0, idle 1.
            val idleById = mutableMapOf<String, Boolean>()
            realAgents
                .asSequence()
                .plus(virtualAgents.asSequence())
                .forEach { agent ->
                    val id = normalizeKey(agent.agentId)
                    // Blank ids and system chat agents are never counted.
                    if (id.isBlank() || isDashboardSystemChatAgentId(id)) return@forEach
                    idleById[id] = (idleById[id] == true) || agent.isPaused
                }
            val idleCount = idleById.values.count { it }
            val total = idleById.size
            return AgentPauseCounts(total = total, workingCount = total - idleCount, idleCount = idleCount)
        }

        fun isDashboardSystemChatAgentId(agentId: String?): Boolean {
            val id = (agentId ?: "").trim().lowercase()
            // An empty id is treated as a system agent, so it is excluded wherever this check is
            // used as a filter.
            if (id.isEmpty()) return true
            if (SavvyAgent.isSavvy(id)) return true
            // Any id containing dailyoutlook is excluded, not only the exact id.
            if (id == "dailyoutlookagent" || id.contains("dailyoutlook")) return true
            return false
        }

        fun filterActivityRows(
            rows: List<AgentActivityRow>,
            filter: ActivityFeedFilter,
        ): List<AgentActivityRow> = when (filter) {
            ActivityFeedFilter.TRANSACTIONS -> rows.filter { it.kind == ActivityKind.TRANSACTION }
            ActivityFeedFilter.NOTIFICATIONS -> rows.filter { it.kind == ActivityKind.INSIGHT }
            ActivityFeedFilter.ALL -> rows
        }

        /**
         * Prefers a non-blank API name, then the listed entry for the id, then the id itself, then
         * the literal Agent.
         */
        fun resolveActivityAgentName(agentId: String?, fromApi: String?): String =
            fromApi?.trim()?.takeIf { it.isNotEmpty() }
                ?: ListedAgents.entry(agentId.orEmpty())?.name
                ?: agentId?.takeIf { it.isNotBlank() }
                ?: "Agent"

        fun parseIntStat(raw: String?): Int {
            // Commas and spaces are removed before parsing, so 1,234 and 1 234 both give 1234.
            // Decimals such as 12.5 do not parse and give 0.
            val text = (raw ?: "").replace(",", "").replace(" ", "").trim()
            return text.toIntOrNull() ?: 0
        }

        fun formatIntStat(value: Int): String = NumberFormat.separator(value.toDouble(), 0)

        /** Agents in pending or test audit states are hidden from the store. */
        fun isPubliclyVisible(agent: WalletApi.ParticipantAgent): Boolean {
            // Hyphens and spaces become underscores, so Pending-Approval and pending approval both
            // match pending_approval. A null status is visible.
            val status = agent.auditStatus?.trim()?.lowercase()?.replace('-', '_')?.replace(' ', '_') ?: ""
            val testStatuses = setOf("pending", "pending_approval", "test", "testing")
            return status !in testStatuses
        }

        fun formatActivityRelativeTimeStatic(raw: String?): String {
            if (raw.isNullOrBlank()) return ""
            return try {
                // Uses the same 19-character parse as activityRowTimeMs. Future times and
                // unparseable input give an empty label.
                val normalized = if (raw.contains("T")) raw else raw.replace(" ", "T")
                val fmt = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US)
                val date = fmt.parse(normalized.take(19)) ?: return ""
                val diffMs = System.currentTimeMillis() - date.time
                if (diffMs < 0) return ""
                // Each unit is a truncated whole number, and the largest non-zero unit wins. A
                // 26-hour gap gives 1d ago, 90 minutes gives 1h ago, and under a minute gives just
                // now.
                val days = diffMs / (24 * 60 * 60 * 1000)
                if (days >= 1) return "${days}d ago"
                val hours = diffMs / (60 * 60 * 1000)
                if (hours >= 1) return "${hours}h ago"
                val mins = diffMs / (60 * 1000)
                if (mins >= 1) return "${mins}min ago"
                "just now"
            } catch (_: Exception) {
                ""
            }
        }

        /**
         * As built by countUniqueAgentsByPause, total always equals workingCount plus idleCount.
         */
        data class AgentPauseCounts(val total: Int, val workingCount: Int, val idleCount: Int)
    }
}
