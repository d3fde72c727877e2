/*
 * Holds the immutable state of the funds-transfer screen and derives from it which balance, input
 * and chain rows are shown. The derived properties branch on selectedAgentId, selectedToken and
 * mode: trading agents read tradingBalances, other agents read the selected withdraw position, and
 * USDC deposits read the per-chain wallet map.
 */
package com.dormevia.app.feature.fundstransfer

import com.dormevia.app.core.fundstransfer.DeFiContractConfig
import com.dormevia.app.core.fundstransfer.FundsTransferConfig
import com.dormevia.app.core.network.InvestmentApi
import com.dormevia.app.core.network.TradingAgentFundingApi

data class FundsTransferUiState(
    val mode: FundsTransferMode = FundsTransferMode.WITHDRAW,
    val selectedAgentId: String = FundsTransferConfig.agentIds.first(),
    val agents: List<FundsTransferAgentOption> = emptyList(),
    val tradingToken: FundsTransferConfig.TradingToken = FundsTransferConfig.TradingToken.ONCHAIN_USDT,
    val selectedToken: String = "USDT",
    val withdrawAmount: String = "",
    val selectedPosition: InvestmentApi.WithdrawPosition? = null,
    val usdtPositions: List<InvestmentApi.WithdrawPosition> = emptyList(),
    val usdcPositions: List<InvestmentApi.WithdrawPosition> = emptyList(),
    val tradingBalances: TradingAgentFundingApi.TokenBalances = TradingAgentFundingApi.TokenBalances(),
    val usdcWalletBalances: Map<DeFiContractConfig.USDCChain, Double> = emptyMap(),
    val selectedUSDCChain: DeFiContractConfig.USDCChain = DeFiContractConfig.USDCChain.ARB,
    val isLoading: Boolean = false,
    val isSubmitting: Boolean = false,
    val toastMessage: String? = null,
    val toastIsError: Boolean = false,
) {
    val isTradingAgent: Boolean get() = FundsTransferConfig.isTradingFundTransferAgent(selectedAgentId)
    val supportsVirtualUSDT: Boolean get() = FundsTransferConfig.supportsVirtualUSDT(selectedAgentId)
    /**
     * True only for a trading agent that supports virtual USDT and has VIRTUAL_USDT chosen.
     */
    val isVirtualUSDT: Boolean get() = isTradingAgent && supportsVirtualUSDT && tradingToken == FundsTransferConfig.TradingToken.VIRTUAL_USDT

    val activeDepositBalance: Double
        get() {
            val isUsdc = selectedToken == "USDC"
            // Only a USDC deposit has a balance: with DEPOSIT, USDC and ARB it reads
            // usdcWalletBalances[ARB], or 0.0 if that chain has no entry; every other case gives
            // 0.0.
            return if (isUsdc && mode == FundsTransferMode.DEPOSIT) usdcWalletBalances[selectedUSDCChain] ?: 0.0 else 0.0
        }

    val activeWithdrawBalance: Double
        get() = if (isTradingAgent) {
            // Passes true when the on-chain token is in use.
            tradingBalances.activeWithdrawBalance(!isVirtualUSDT)
        } else {
            if (selectedToken == "USDC") selectedPosition?.totalAmount ?: 0.0
            else selectedPosition?.totalAmount ?: 0.0
        }

    val needsAmountInput: Boolean
        get() = if (isTradingAgent || selectedToken == "USDC") true
        else if (selectedToken == "USDT") {
            // A USDT withdrawal asks for an amount only when no position is chosen, or the chosen
            // one is a placeholder or has no investment id.
            val pos = selectedPosition ?: return true
            pos.isPlaceholder || pos.investmentId == null
        } else false

    val chainMenuRows: List<InvestmentApi.WithdrawPosition>
        get() = if (selectedToken == "USDC") usdcPositions else usdtPositions
}
