package com.dormevia.app.feature.staking

import androidx.lifecycle.ViewModel
import com.dormevia.app.core.network.BluaiStakingDailyStat
import com.dormevia.app.core.network.StakeApyDto
import com.dormevia.app.core.network.StakingChartStatsDto
import com.dormevia.app.core.network.UserStakeInfoDto
import com.dormevia.app.core.wallet.BLUAIStakingService
import com.dormevia.app.core.wallet.BLUPStakingService

/**
 * The constructor takes no arguments. The wallet address starts as null, and the nested bundle
 * types group on-chain, API and veBLUAI results into one snapshot.
 */
class StakingViewModel(
) : ViewModel() {

    // 关联的钱包地址
    private var address: String? = null

    /** BLUP / BLUAI 链上读取结果。 */
    private data class OnChainLoadBundle(
        val bluaiBal: Double,
        val oldBlup: Double,
        val newBlup: Double,
        val currentStake: BLUPStakingService.CurrentStake?,
        val pendingBlupRewards: Double,
        val canStakeOld: Boolean,
        val bluaiPlans: List<BLUAIStakingService.StakingPlan>,
        val bluaiGlobalStaked: Double,
        val bluaiPending: Double,
        val unlocked: BLUAIStakingService.UnlockedSummary,
        val bluaiUserRewards: BLUAIStakingService.UserRewardSeries?,
        val bluaiAprSeries: List<BLUAIStakingService.DailyAprPoint>,
        val bluaiRewardSeries: List<BLUAIStakingService.DailyRewardPoint>,
    )

    /**
     * Null still prints as "null", so logs show whether a key was present without revealing it.
     * Only toString is overridden; the data class's componentN, copy, equals and hashCode still
     * carry the raw key.
     */
    private data class SigningContext(val address: String, val privateKeyHex: String?) {
        // 私钥不输出到字符串表示中
        override fun toString(): String =
            "SigningContext(address=$address, privateKeyHex=${if (privateKeyHex == null) null else "***"})"
    }

    /** API、veBLUAI、链上状态与 BLUAI 锁仓统计合并后的一次快照。 */
    private data class StakingLoadSnapshot(
        val apy: StakeApyDto?,
        val blupStats: StakingChartStatsDto?,
        val veDailyStats: StakingChartStatsDto?,
        val userInfo: UserStakeInfoDto?,
        val ve: VeBluaiLoadBundle,
        val onChain: OnChainLoadBundle,
        val bluaiLockedStats: List<BluaiStakingDailyStat>?,
        val claimRecords: List<BLUPStakingService.ClaimRecord>,
    )
}
