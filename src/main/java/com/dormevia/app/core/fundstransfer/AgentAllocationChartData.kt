/*
 * Turns agent asset rows and per-agent on-chain trading totals into USD slices for the allocation
 * bar. parseAllocationUsd reads the text values of ordinary rows, while virtual-trade agents take
 * their value from the on-chain map keyed by trimmed, lower-cased id. Only positive values become
 * slices.
 */
package com.dormevia.app.core.fundstransfer

import com.dormevia.app.core.agents.AgentRepository

import java.util.Locale

private const val virtualUsdtColor = 0xFF7DFFB3

fun parseAllocationUsd(raw: String?): Double {
    val cleaned = raw
        .orEmpty()
        .replace("$", "")
        .replace(",", "")
        .trim()
    // Null, empty or unparsable text yields 0.0, so that row is skipped; "$1,234.50" becomes
    // 1234.5.
    return cleaned.toDoubleOrNull() ?: 0.0
}

/**
 * Segments from agent rows and per-agent trading on-chain totals; USDT-based agents are merged into one
 * segment, the virtual allocation is added, and the result is sorted by value, largest first.
 */
fun buildAgentAllocationBarSegments(
    agents: List<AgentRepository.AssetStatsAgentRow>,
    tradingOnChainUsdByAgentId: Map<String, Double>,
    allocationVirtualUsd: Double
): List<AgentAllocationBarSegment> {
    val out = mutableListOf<AgentAllocationBarSegment>()
    // Normalized ids of virtual-trade agents already seen in the rows, so the second loop does not
    // add them twice.
    val handledTrading = mutableSetOf<String>()

    agents.forEach { row ->
        val normalized = row.agentId.trim().lowercase(Locale.ROOT)
        if (FundsTransferConfig.supportsVirtualTradePortfolio(row.agentId)) {
            handledTrading.add(normalized)
            // The row's totalValueUsd is ignored for these agents, and the lookup assumes the map
            // keys are already trimmed and lower-cased.
            val usd = tradingOnChainUsdByAgentId[normalized] ?: 0.0
            if (usd > 0.0) {
                out.add(
                    AgentAllocationBarSegment(
                        id = row.agentId,
                        label = row.name ?: row.agentId,
                        value = usd,
                        colorArgb = FundsTransferConfig.allocationColor(row.agentId)
                    )
                )
            }
            return@forEach
        }

        val usd = parseAllocationUsd(row.totalValueUsd)
        if (usd > 0.0) {
            out.add(
                AgentAllocationBarSegment(
                    id = row.agentId,
                    label = row.name ?: row.agentId,
                    value = usd,
                    colorArgb = FundsTransferConfig.allocationColor(row.agentId)
                )
            )
        }
    }

    // Trading agents with on-chain value that were not among the agent rows
    tradingOnChainUsdByAgentId.forEach { (normalized, usd) ->
        if (usd <= 0.0 || normalized in handledTrading) return@forEach
        // Map keys are normalized, so the configured id spelling is recovered here; keys matching
        // no configured trading id produce no slice.
        val canonicalId = FundsTransferConfig.tradingAllocationAgentIds
            .firstOrNull { it.trim().lowercase(Locale.ROOT) == normalized } ?: return@forEach
        out.add(
            AgentAllocationBarSegment(
                id = canonicalId,
                label = FundsTransferConfig.agentInfo(canonicalId).first,
                value = usd,
                colorArgb = FundsTransferConfig.allocationColor(canonicalId)
            )
        )
    }

    // Matches the USDT yield agent by id, ignoring case, plus every virtual-trade agent; slices of
    // 100 and 50 become one "USDT" slice of 150.
    val realUsdtSegments = out.filter { segment ->
        segment.id.equals("USDTYieldMaximizerAgent", ignoreCase = true) ||
            FundsTransferConfig.supportsVirtualTradePortfolio(segment.id)
    }
    if (realUsdtSegments.isNotEmpty()) {
        // The matched slices are removed before their sum is added, so their value is counted only
        // once.
        out.removeAll(realUsdtSegments.toSet())
        out.add(
            AgentAllocationBarSegment(
                id = "real-usdt-allocation",
                label = "USDT",
                value = realUsdtSegments.sumOf { it.value },
                colorArgb = 0xFF26A17B
            )
        )
    }

    // Kept apart from the merged real slice, with its own colour, so real and virtual USDT show as
    // two slices.
    if (allocationVirtualUsd > 0.0) {
        out.add(
            AgentAllocationBarSegment(
                id = "virtual-allocation",
                label = "USDT",
                value = allocationVirtualUsd,
                colorArgb = virtualUsdtColor
            )
        )
    }

    // Sorting happens after merging so the combined and virtual slices are placed by size too;
    // equal values keep insertion order because the sort is stable.
    return out.sortedByDescending { it.value }
}
