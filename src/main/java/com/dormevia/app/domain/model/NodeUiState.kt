package com.dormevia.app.domain.model

import com.dormevia.app.core.network.CommunityRankingItem
import com.dormevia.app.core.network.NodeCommunityGroup
import com.dormevia.app.core.network.NodeCommunityItem
import com.dormevia.app.core.network.NodeOperationsApi

/**
 * 节点页 UI 状态
 */
data class NodeUiState(
    // 地址
    val address: String? = null,

    // 奖励
    val totalRewards: Double = 0.0,
    val todayReward: String = "0",

    // 节点列表
    val masterCount: Int = 0,
    val commonCount: Int = 0,
    val activatableCommon: Int = 0,

    // 主节点自身状态
    val masterAllNode: Int = 0,
    val masterUnlockNode: Int = 0,
    val masterIsActive: Boolean = false,
    val masterIsDelegated: Boolean = false,

    val activated: Boolean = false,

    // UI 状态
    val selectedTab: NodeTab = NodeTab.MASTER,
    val isLoading: Boolean = false,
    val hasLoaded: Boolean = false,  // 是否已加载过数据（骨架屏 vs 空状态区分）
    val loadFailed: Boolean = false, // 加载失败区分网络错误 vs 无节点
    val error: String? = null,

    // 弹窗
    val showUnlockModal: Boolean = false,
    val unlockIsCommon: Boolean = true,
    val showClaimModal: Boolean = false,
    val showClaimHistory: Boolean = false,
    val showHowToRun: Boolean = false,
    val showExplore: Boolean = false,
    val showLicense: Boolean = false,

    // 社区（主节点）
    val communities: List<NodeCommunityGroup> = emptyList(),
    val communityLeader: String? = null,

    // 社区（准主节点）
    val communityList: List<NodeCommunityItem> = emptyList(),
    val isLeader: Boolean = false,

    // 社区排行榜
    val communityRankings: List<CommunityRankingItem> = emptyList(),

    // 分享 / 加入
    val invitedCode: String? = null,
    val commonRefLink: String? = null,
    val showJoinModal: Boolean = false,
    val joinLeaderAddress: String? = null,

    // License 列表
    val licenseList: List<LicenseItem> = emptyList(),

    // 主节点列表（弹框用）
    val masterNodeList: List<MasterNodeListItem> = emptyList(),

    // 批量激活/加入加载状态
    val isJoining: Boolean = false,

    // 加入错误提示
    val joinError: String? = null,

    // 提取历史
    val claimRecords: List<NodeOperationsApi.NodeClaimItem> = emptyList(),
    val claimHistoryLoading: Boolean = false,
    val claimSubmitting: Boolean = false,

    val delegated: Boolean = false,

    // 倒计时（下次签到时间）
    val timeToNextSignIn: Long = 0L,

    // 激活中标志（按钮禁用 + 动效）
    val isActivating: Boolean = false,

    // 每日奖励计算日志
    val rewardLogs: List<NodeRewardLogItem> = emptyList(),

    // 88 节点切换
    val isTier88: Boolean = false,
)
