package com.dormevia.app.feature.staking

import androidx.lifecycle.ViewModel
import com.dormevia.app.core.wallet.BLUAIStakingService
import com.dormevia.app.core.wallet.BLUPStakingService
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update

class StakingViewModel : ViewModel() {

    private val _uiState = MutableStateFlow(StakingUiState())

    // Loads the on-chain staking balances, stakes, rewards and plans for one address
    // in parallel, publishes the combined state, then checks the old-BLUP stake capability.
    internal suspend fun fetchOnChainBundle(addr: String): OnChainLoadBundle = coroutineScope {
        // coroutineScope ties these calls together: if any one throws, the rest are cancelled and
        // the exception leaves this function, so a partial bundle is never returned.
        val bluaiBalDeferred = async { bluaiStakingService.getBluaiBalance(addr) }
        val oldBlupDeferred = async { blupStakingService.getOldBlupBalance(addr) }
        val newBlupDeferred = async { blupStakingService.getNewBlupBalance(addr) }
        val currentStakeDeferred = async { blupStakingService.getCurrentStake(addr) }
        val pendingBlupDeferred = async { blupStakingService.getPendingRewards(addr) }
        val plansDeferred = async { bluaiStakingService.getStakingPlans() }
        val globalDeferred = async { bluaiStakingService.getTotalActiveStaked() }
        val bluaiPendingDeferred = async { bluaiStakingService.getPendingRewards(addr) }
        val unlockedDeferred = async { bluaiStakingService.getUnlockedSummary(addr) }
        val userRewardsDeferred = async { bluaiStakingService.getUserRewardSeries(addr) }
        val aprDeferred = async { bluaiStakingService.getAprHistory() }
        val rewardSeriesDeferred = async { bluaiStakingService.getRewardSeries() }

        val bluaiBal = bluaiBalDeferred.await()
        val oldBlup = oldBlupDeferred.await()
        val newBlup = newBlupDeferred.await()
        // A null stake keeps the previous currentStakeAmount and leaves rewards to the pending
        // figure alone. Otherwise the larger figure wins: accumulated 1.5 and pending 2.0 give
        // blupRewards 2.0.
        val currentStake: BLUPStakingService.CurrentStake? = currentStakeDeferred.await()
        val pendingBlupRewards = pendingBlupDeferred.await()
        // Only the first four plans fill the APR fields. Extra plans are ignored and missing ones
        // leave their field null.
        val bluaiPlans = plansDeferred.await()
        val bluaiPending = bluaiPendingDeferred.await()
        val unlocked: BLUAIStakingService.UnlockedSummary = unlockedDeferred.await()

        // This state is published before the global total, reward series and APR history are
        // awaited, so balances appear without waiting on those calls, which keep running
        // meanwhile.
        _uiState.update { state ->
            state.copy(
                bluaiBalance = bluaiBal,
                blupBalance = oldBlup + newBlup,
                // Only positions that are still open count towards the staked principal.
                bluaiStaked = unlocked.positions.filter { !it.closed }.sumOf { it.principal },
                currentStakeAmount = currentStake?.amount ?: state.currentStakeAmount,
                blupRewards = maxOf(currentStake?.accumulatedRewards ?: 0.0, pendingBlupRewards),
                isLoading = false,
                bluaiPlanApr1 = bluaiPlans.getOrNull(0)?.aprPercent,
                bluaiPlanApr2 = bluaiPlans.getOrNull(1)?.aprPercent,
                bluaiPlanApr3 = bluaiPlans.getOrNull(2)?.aprPercent,
                bluaiPlanApr4 = bluaiPlans.getOrNull(3)?.aprPercent,
                bluaiPendingRewards = bluaiPending,
                bluaiTotalPrincipal = unlocked.totalPrincipal,
                bluaiPositions = unlocked.positions,
                oldBlupBalance = oldBlup,
                newBlupBalance = newBlup,
            )
        }

        // Only checked when there is old BLUP to stake. A null result counts as not stakeable.
        val canStakeOld = if (oldBlup > 0.0) {
            loadValue("Old BLUP stake capability", StakingLoadIssue.Kind.RPC) {
                blupStakingService.getStakeCapability(addr, oldBlup)
            }?.canStake == true
        } else {
            false
        }

        val global = globalDeferred.await()
        val userRewards = userRewardsDeferred.await()
        val apr = aprDeferred.await()
        val rewardSeries = rewardSeriesDeferred.await()

        OnChainLoadBundle(
            bluaiBal,
            oldBlup,
            newBlup,
            currentStake,
            pendingBlupRewards,
            canStakeOld,
            bluaiPlans,
            global,
            bluaiPending,
            unlocked,
            userRewards,
            apr,
            rewardSeries,
        )
    }
}
