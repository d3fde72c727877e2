/*
 * Backs the node screen for one wallet address by keeping a single NodeUiState flow, a wallet
 * balance flow and an animated figure for today's rewards. setAddress stores the access token,
 * resolves the address and starts refresh. refresh loads node, reward, license, community,
 * ranking, referral and invite data in parallel and merges the results into the state. When a
 * fetch fails, the state keeps its previous value for that field. After each refresh it restarts
 * the sign-in countdown and the reward ticker, and it may start activation on its own when auto
 * sign-in is on. Actions that need accessToken return without doing anything until setAddress has
 * run.
 */
package com.dormevia.app.ui.screens.node

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dormevia.app.core.network.CommonNodeRefDto
import com.dormevia.app.core.network.CommunitiesByAddressDto
import com.dormevia.app.core.network.CommunityRankingsDto
import com.dormevia.app.core.network.ConsumerPointsApi
import com.dormevia.app.core.network.InviteCodeDto
import com.dormevia.app.core.network.NodeCommunityApi
import com.dormevia.app.core.network.NodeDataApi
import com.dormevia.app.core.network.NodeOperationsApi
import com.dormevia.app.core.network.SessionAddressResolver
import com.dormevia.app.core.network.WalletApi
import com.dormevia.app.core.wallet.EVMABIEncoder
import com.dormevia.app.core.wallet.EVMUtils
import com.dormevia.app.core.wallet.EVMWalletTransactionService
import com.dormevia.app.core.wallet.FinancialSwapService
import com.dormevia.app.data.repository.NodeRepository
import com.dormevia.app.domain.model.LicenseItem
import com.dormevia.app.domain.model.MasterNodeInfo
import com.dormevia.app.domain.model.NodeRewards
import com.dormevia.app.domain.model.NodeTab
import com.dormevia.app.domain.model.NodeUiState
import dagger.hilt.android.lifecycle.HiltViewModel
import java.time.Instant
import java.time.ZoneOffset
import java.time.temporal.ChronoUnit
import javax.inject.Inject
import kotlin.math.max
import kotlin.math.min
import kotlin.math.round
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Screen helpers take a NodeUiState snapshot as a parameter, so the UI can call them with the
 * state it has already collected. Background loops live in four Job fields, and each is cancelled
 * before it is replaced, so at most one of each kind runs.
 */
@HiltViewModel
class NodeViewModel @Inject constructor(
    internal val nodeRepository: NodeRepository,
    internal val communityApi: NodeCommunityApi,
    private val nodeOperationsApi: NodeOperationsApi,
    private val consumerPointsApi: ConsumerPointsApi,
    internal val swapService: FinancialSwapService,
    private val txService: EVMWalletTransactionService,
    private val walletApi: WalletApi
) : ViewModel() {
    /**
     * Set only when the balance fetch in refresh returns a non-null value, so a failed fetch
     * leaves the last known balance on screen.
     */
    private val _bluaiBalance = MutableStateFlow(0.0)
    val bluaiBalance: StateFlow<Double> = _bluaiBalance.asStateFlow()

    /**
     * All writes go through update with copy, so concurrent coroutines each change only the fields
     * they name.
     */
    private val _uiState = MutableStateFlow(NodeUiState())
    val uiState: StateFlow<NodeUiState> = _uiState.asStateFlow()

    /**
     * Eased toward todayRewardsDisplay by startDisplayAnimation and forced back to 0.0 when the
     * UTC date changes.
     */
    private val _displayValue = MutableStateFlow(0.0)
    val displayValue: StateFlow<Double> = _displayValue.asStateFlow()

    /**
     * Assigned in setAddress even when address resolution later fails. While it is null, the
     * invite, join, sign-in, delegate, activation, claim and history actions return silently.
     */
    internal var accessToken: String? = null
    private var countdownJob: Job? = null
    private var rewardTickerJob: Job? = null
    private var displayAnimationJob: Job? = null
    /**
     * Target value for the animation. A value of 0.0 means the estimate has not been seeded, so
     * the next tick recomputes it from the start of the UTC day.
     */
    private var todayRewardsDisplay: Double = 0.0
    /**
     * Stored as a year-month-day key, for example 2024-3-7 without zero padding. It is empty only
     * until the first tick.
     */
    private var currentUTCDate: String = ""
    /**
     * Cancelled at the start of every refresh, so only the latest load writes its results into the
     * state.
     */
    private var refreshJob: Job? = null
    /**
     * Set to false while a refresh is loading and to true after its results are merged, so
     * reconcileDelegatedActivation never acts on stale status.
     */
    private var nodeOperationStatusLoaded = false

    /**
     * Each nullable field is null when its fetch failed. refresh then falls back to the previous
     * state value, except for activated and licenses, which it always overwrites.
     */
    internal data class NodeLoadResult(
        val balance: Double?,
        val common: NodeDataApi.CommonNodeInfoDto?,
        val master: MasterNodeInfo?,
        val rewards: NodeRewards?,
        val activated: Boolean,
        val licenses: List<LicenseItem>,
        val communities: CommunitiesByAddressDto?,
        val rankings: CommunityRankingsDto?,
        val ref: CommonNodeRefDto?,
        val invite: InviteCodeDto?
    )

    fun masterNodeIsActive(state: NodeUiState): Boolean = state.masterIsDelegated || state.masterIsActive

    /**
     * Joining is offered when at least one license has no promo code attached.
     */
    fun canShowJoin(state: NodeUiState): Boolean = state.licenseList.any { it.promoCode == null }

    /**
     * Ten common nodes count as one master toward a target of 100. For 30 master and 47 common,
     * round(4.7) gives 5, the shortfall is 100 - 30 - 5 = 65, and the result is 35.
     */
    fun masterNodePercentage(state: NodeUiState): Int {
        val (masterCount, commonCount) = ownCommunityCounts(state)
        val withOut = max(0, 100 - masterCount - round(commonCount / 10.0).toInt())
        return (100 - withOut).coerceIn(0, 100)
    }

    /**
     * Uses a 1,000 scale where one master counts as ten common. For 30 master and 47 common, the
     * shortfall is 1000 - 300 - 47 = 653, and 347 / 10 gives 34 by integer division. The rounding
     * differs from masterNodePercentage, so the two percentages can disagree by one.
     */
    fun commonNodePercentage(state: NodeUiState): Int {
        val (masterCount, commonCount) = ownCommunityCounts(state)
        val withOut = max(0, 1_000 - masterCount * 10 - commonCount)
        return ((1_000 - withOut) / 10).coerceIn(0, 100)
    }

    /**
     * Gives the same shortfall that masterNodePercentage uses, clamped at zero once the target is
     * met.
     */
    fun masterNodeShort(state: NodeUiState): Int {
        val (masterCount, commonCount) = ownCommunityCounts(state)
        return max(0, 100 - masterCount - round(commonCount / 10.0).toInt())
    }

    /**
     * Gives the common-scale shortfall that commonNodePercentage uses, clamped at zero.
     */
    fun commonNodeShort(state: NodeUiState): Int {
        val (masterCount, commonCount) = ownCommunityCounts(state)
        return max(0, 1_000 - masterCount * 10 - commonCount)
    }

    /**
     * Counts nodes in the community whose leader matches the user's address, ignoring case. It
     * returns 0 to 0 when there is no address or no such community. Node types other than common
     * and master, and nodes without a type, are not counted.
     */
    private fun ownCommunityCounts(state: NodeUiState): Pair<Int, Int> {
        val account = state.address ?: return 0 to 0
        val community = state.communities.firstOrNull { it.leader.equals(account, ignoreCase = true) } ?: return 0 to 0
        var commonCount = 0
        var masterCount = 0
        community.nodes?.forEach { node ->
            if (node.owner?.equals(account, ignoreCase = true) == true) return@forEach
            when (node.node_type?.lowercase()) {
                "common" -> commonCount += node.count
                "master" -> masterCount += node.count
            }
        }
        return masterCount to commonCount
    }

    /**
     * Negative input shows as 00:00:00. Hours do not wrap at 24, so 90061 seconds gives 25:01:01.
     */
    fun formattedCountdown(seconds: Long): String {
        val safeSeconds = max(seconds, 0L)
        val hrs = safeSeconds / 3600
        val mins = (safeSeconds % 3600) / 60
        val secs = safeSeconds % 60
        return String.format("%02d:%02d:%02d", hrs, mins, secs)
    }

    fun commonNodeIsActive(state: NodeUiState): Boolean = state.activated || state.delegated

    /**
     * The inactive background is chosen whenever the node type of the selected tab is not active.
     * Otherwise the active background for that tab is used.
     */
    fun activationCardBgPath(state: NodeUiState): String =
        if (activationCardIsInactive(state)) "v3/nodes/bg_nodes_Inactive"
        else if (state.selectedTab == NodeTab.MASTER) "v3/nodes/bg_master_nodes_active"
        else "v3/nodes/bg_common_nodes_active"

    fun activationCirclePath(state: NodeUiState): String =
        if (activationCardIsInactive(state)) "v3/nodes/inactive_circle"
        else if (state.selectedTab == NodeTab.MASTER) "v3/nodes/master_active_circle"
        else "v3/nodes/common_active_circle"

    /**
     * This is false for any tab other than MASTER or COMMON, so such a tab gets the common active
     * assets.
     */
    private fun activationCardIsInactive(state: NodeUiState): Boolean {
        return (state.selectedTab == NodeTab.MASTER && !masterNodeIsActive(state)) ||
            (state.selectedTab == NodeTab.COMMON && !commonNodeIsActive(state))
    }

    fun nodeIsRunning(state: NodeUiState): Boolean {
        return (state.selectedTab == NodeTab.MASTER && masterNodeIsActive(state)) ||
            (state.selectedTab == NodeTab.COMMON && commonNodeIsActive(state))
    }

    /**
     * While this is true the screen uses activationGIFPath: the operation animation during
     * activation, otherwise the running button.
     */
    fun activationUsesGIF(state: NodeUiState): Boolean = state.isActivating || nodeIsRunning(state)

    fun activationGIFPath(state: NodeUiState): String =
        if (state.isActivating) "node/operation_animation1" else "node/pc_activated_button"

    /**
     * The buy button appears when the user owns no nodes of the selected tab's type. Otherwise the
     * inactive image is shown.
     */
    fun activationStaticImagePath(state: NodeUiState): String {
        if ((state.masterCount == 0 && state.selectedTab == NodeTab.MASTER) ||
            (state.commonCount == 0 && state.selectedTab == NodeTab.COMMON)
        ) return "node/buy_node_button"
        return "node/node_inactivate"
    }

    fun shouldOpenNodeSale(state: NodeUiState): Boolean = state.licenseList.isEmpty()

    /**
     * If resolve returns null, the coroutine ends there, and neither the address nor any data
     * changes, although the token has already been stored.
     */
    fun setAddress(address: String, token: String? = null) {
        accessToken = token
        viewModelScope.launch {
            val normalizedAddress = SessionAddressResolver.resolve(
                walletApi = walletApi,
                sessionAddress = address,
                token = token
            ) ?: return@launch

            _uiState.update { it.copy(address = normalizedAddress) }
            refresh(normalizedAddress)
        }
    }

    fun selectTab(tab: NodeTab) {
        _uiState.update { it.copy(selectedTab = tab) }
    }

    /**
     * unlockIsCommon is read later by stakeAndInitiateNodes to pick the price per node.
     */
    fun openUnlock(isCommon: Boolean) {
        _uiState.update { it.copy(showUnlockModal = true, unlockIsCommon = isCommon) }
    }

    fun closeUnlock() {
        _uiState.update { it.copy(showUnlockModal = false) }
    }

    fun openClaim() {
        _uiState.update { it.copy(showClaimModal = true) }
    }

    fun closeClaim() {
        _uiState.update { it.copy(showClaimModal = false) }
    }

    fun openClaimHistory() {
        _uiState.update { it.copy(showClaimHistory = true) }
        // The records are reloaded each time the sheet opens.
        loadClaimHistory()
    }

    fun closeClaimHistory() {
        _uiState.update { it.copy(showClaimHistory = false) }
    }

    fun openHowToRun() {
        _uiState.update { it.copy(showHowToRun = true) }
    }

    fun closeHowToRun() {
        _uiState.update { it.copy(showHowToRun = false) }
    }

    fun openExplore() {
        _uiState.update { it.copy(showExplore = true) }
    }

    fun closeExplore() {
        _uiState.update { it.copy(showExplore = false) }
    }

    fun openLicense() {
        _uiState.update { it.copy(showLicense = true) }
    }

    fun closeLicense() {
        _uiState.update { it.copy(showLicense = false) }
    }

    fun openJoin(leader: String) {
        _uiState.update {
            it.copy(
                showJoinModal = true,
                joinLeaderAddress = leader,
                joinError = null
            )
        }
    }

    fun closeJoin() {
        _uiState.update {
            it.copy(
                showJoinModal = false,
                joinLeaderAddress = null,
                isJoining = false,
                joinError = null
            )
        }
    }

    fun clearJoinError() {
        _uiState.update { it.copy(joinError = null) }
    }

    /**
     * An unknown leader is still stored, but its node list becomes empty. Note that the next
     * refresh selects the first community again.
     */
    fun changeCommunity(leader: String) {
        val list = _uiState.value.communities.firstOrNull {
            it.leader.equals(leader, ignoreCase = true)
        }
        _uiState.update {
            it.copy(
                communityLeader = leader,
                communityList = list?.nodes ?: emptyList()
            )
        }
    }

    /**
     * Entry point for the UI that reports failures in state.error.
     */
    fun generateInviteCode() {
        viewModelScope.launch { generateInviteCode(reportError = true) }
    }

    /**
     * When the token is missing, nothing happens. A null API result sets invitedCode to null. With
     * reportError false, failures are swallowed, so background callers leave the state untouched.
     */
    suspend fun generateInviteCode(reportError: Boolean) {
        val token = accessToken ?: return
        try {
            val result = communityApi.generateInviteCode(token)
            _uiState.update { it.copy(invitedCode = result?.invite_code) }
        } catch (e: Exception) {
            if (reportError) {
                _uiState.update { it.copy(error = e.message) }
            }
        }
    }

    fun hasOwnedNodes(state: NodeUiState): Boolean {
        return state.masterCount > 0 || state.commonCount > 0 || state.licenseList.isNotEmpty()
    }

    /**
     * Needs a token and a leader picked through openJoin. On success, refreshAfterJoin closes the
     * sheet, which also resets isJoining. On failure, the sheet stays open with joinError set.
     */
    fun joinCommunity(licenseIds: List<String>) {
        val token = accessToken ?: return
        val leader = _uiState.value.joinLeaderAddress ?: return
        viewModelScope.launch {
            _uiState.update { it.copy(isJoining = true, joinError = null) }
            try {
                communityApi.joinCommunity(
                    leader = leader,
                    licenseIds = licenseIds,
                    token = token
                )
                refreshAfterJoin()
            } catch (e: Exception) {
                _uiState.update {
                    it.copy(isJoining = false, joinError = e.message)
                }
            }
        }
    }

    /**
     * refresh only launches a job, so the unlock sheet closes at once without waiting for the new
     * data.
     */
    fun refreshAfterUnlock() {
        val address = _uiState.value.address
        if (address != null) refresh(address)
        closeUnlock()
    }

    /**
     * After a successful sign-in, this reloads data and closes the unlock sheet.
     */
    fun signInNodes() {
        val token = accessToken ?: return
        viewModelScope.launch {
            try {
                nodeOperationsApi.signIn(token)
                refreshAfterUnlock()
            } catch (e: Exception) {
                _uiState.update { it.copy(error = e.message) }
            }
        }
    }

    /**
     * Flips delegated before the request so the switch responds at once, and restores it if the
     * request fails. On success, the refresh then replaces it with isAutoSignIn from the rewards
     * data, when that data is present.
     */
    fun toggleDelegate() {
        val token = accessToken ?: return
        val address = _uiState.value.address ?: return
        val nextValue = !_uiState.value.delegated
        _uiState.update { it.copy(delegated = nextValue) }
        viewModelScope.launch {
            try {
                nodeOperationsApi.toggleAutoSignIn(nextValue, token)
                refresh(address)
            } catch (e: Exception) {
                _uiState.update { it.copy(error = e.message, delegated = !nextValue) }
            }
        }
    }

    /**
     * userInitiated decides whether a sign-in failure is shown to the user. automatic suppresses
     * the sheets that would otherwise open when activation is not possible.
     */
    fun activateNodeOperation(userInitiated: Boolean = false, automatic: Boolean = false) {
        val state = _uiState.value
        val token = accessToken ?: return
        // The order of these checks matters. A master node with nothing unlocked opens the master
        // unlock sheet. An inactive master opens the how-to sheet. A common tab with nothing
        // activatable opens the common unlock sheet. The automatic attempt after a refresh opens no
        // sheet and just stops.
        if (state.selectedTab == NodeTab.MASTER && state.masterUnlockNode == 0) {
            if (!automatic) openUnlock(false)
            return
        }
        if (state.selectedTab == NodeTab.MASTER && !masterNodeIsActive(state)) {
            if (!automatic) openHowToRun()
            return
        }
        if (state.selectedTab == NodeTab.COMMON && state.activatableCommon == 0) {
            if (!automatic) openUnlock(true)
            return
        }
        // Prevents a second sign-in while one is running or after the node is already activated.
        if (state.isActivating || state.activated) return

        viewModelScope.launch {
            _uiState.update { it.copy(isActivating = true, error = null) }
            // The inner catch shows errors only for user-started attempts. The finally block keeps
            // isActivating true for at least two seconds even when sign-in fails. The refresh it
            // triggers runs in its own job and is not awaited.
            try {
                try {
                    nodeOperationsApi.signIn(token)
                    state.address?.let { refresh(it) }
                } catch (e: Exception) {
                    if (userInitiated) {
                        _uiState.update { it.copy(error = e.message) }
                    }
                }
            } finally {
                delay(2_000)
                _uiState.update { it.copy(isActivating = false) }
            }
        }
    }

    /**
     * The price per node is 500 tokens for common and 5000 for master, so 3 common nodes cost 1500
     * tokens, converted to wei. An approve transaction is sent only when the allowance is too low,
     * and the stake is sent after it. Chain ID 56 is BNB Smart Chain. On success, isLoading is
     * cleared by the refresh that refreshAfterUnlock starts.
     */
    fun stakeAndInitiateNodes(amount: Int, lockPeriod: Int, privateKeyHex: String?) {
        val address = _uiState.value.address ?: return
        if (amount <= 0) return
        val cost = if (_uiState.value.unlockIsCommon) (amount * 500.0) else (amount * 5000.0)
        viewModelScope.launch {
            _uiState.update { it.copy(isLoading = true, error = null) }
            try {
                val amountWei = EVMUtils.etherToWei(cost)
                val bscChainId = 56
                val bluAIToken = "0xed9ae3def8d6f052971bb8b6d1975ff267cf9aad"
                val stakingContract = "0x94b9865Ef26166fEBB7775d12d6dF23B51465040"
                val hasAllowance = txService.hasSufficientAllowance(bscChainId, bluAIToken, address, stakingContract, amountWei)
                if (!hasAllowance) {
                    val approveData = EVMABIEncoder.encodeApprove(stakingContract, amountWei)
                    txService.sendContractTransaction(address, bscChainId, bluAIToken, approveData, privateKeyHex = privateKeyHex)
                }
                val stakeData = EVMABIEncoder.encodeStakeBLUAI(amountWei, lockPeriod)
                txService.sendContractTransaction(address, bscChainId, stakingContract, stakeData, privateKeyHex = privateKeyHex)
                refreshAfterUnlock()
            } catch (e: Exception) {
                _uiState.update { it.copy(isLoading = false, error = e.message) }
            }
        }
    }

    /**
     * Claims the whole totalRewards value as read at call time. The claimSubmitting flag rejects a
     * second tap while a claim is in flight. The period is passed through unchanged.
     */
    fun claimNodeRewards(period: String = "daily") {
        val token = accessToken ?: return
        if (_uiState.value.claimSubmitting) return
        val amount = _uiState.value.totalRewards
        viewModelScope.launch {
            _uiState.update { it.copy(claimSubmitting = true, error = null) }
            try {
                nodeOperationsApi.claimReward(amount, period, token)
                _uiState.update { it.copy(claimSubmitting = false) }
                refreshAfterClaim()
            } catch (e: Exception) {
                _uiState.update { it.copy(claimSubmitting = false, error = e.message ?: "Claim failed. Please try again.") }
            }
        }
    }

    fun refreshAfterClaim() {
        val address = _uiState.value.address
        if (address != null) refresh(address)
        closeClaim()
    }

    fun refreshAfterJoin() {
        val address = _uiState.value.address
        if (address != null) refresh(address)
        closeJoin()
    }

    private fun loadClaimHistory() {
        val token = accessToken ?: return
        viewModelScope.launch {
            _uiState.update { it.copy(claimHistoryLoading = true) }
            try {
                val records = nodeOperationsApi.claimRecords(token)
                _uiState.update { it.copy(claimHistoryLoading = false, claimRecords = records) }
            } catch (e: Exception) {
                _uiState.update { it.copy(claimHistoryLoading = false, error = e.message) }
            }
        }
    }

    /**
     * Defaults to the stored address and does nothing for a blank one. A newer call cancels the
     * running load, and its results replace the older ones.
     */
    fun refresh(address: String = _uiState.value.address ?: "") {
        if (address.isBlank()) return
        refreshJob?.cancel()
        refreshJob = viewModelScope.launch {
            _uiState.update { it.copy(isLoading = true, error = null) }
            nodeOperationStatusLoaded = false

            // All fetches start together, and coroutineScope waits for every one. The common and
            // master node calls are wrapped in runCatching, so their failures become null instead
            // of aborting the load.
            val loaded = coroutineScope {
                val balanceDeferred = async { fetchBalance(address) }
                val commonDeferred = async { runCatching { nodeRepository.getCommonNodeInfo(address) }.getOrNull() }
                val masterDeferred = async { runCatching { nodeRepository.getMasterNodeInfo(address) }.getOrNull() }
                val rewardsDeferred = async { fetchNodeRewards(address) }
                val activatedDeferred = async {
                    fetchActivated(address)
                }
                val licensesDeferred = async {
                    fetchLicenses(address)
                }
                val communitiesDeferred = async {
                    fetchCommunities(address)
                }
                val rankingsDeferred = async {
                    fetchCommunityRankings()
                }
                val refDeferred = async {
                    fetchCommonNodeRef(address)
                }
                val inviteDeferred = async { fetchInvite() }

                NodeLoadResult(
                    balance = balanceDeferred.await(),
                    common = commonDeferred.await(),
                    master = masterDeferred.await(),
                    rewards = rewardsDeferred.await(),
                    activated = activatedDeferred.await(),
                    licenses = licensesDeferred.await(),
                    communities = communitiesDeferred.await(),
                    rankings = rankingsDeferred.await(),
                    ref = refDeferred.await(),
                    invite = inviteDeferred.await()
                )
            }

            loaded.balance?.let { balance -> _bluaiBalance.value = balance }
            // The load counts as failed only when common, master and rewards are all missing. In
            // that case hasLoaded keeps its old value and a connection message replaces error.
            val criticalLoadFailed = loaded.common == null && loaded.master == null && loaded.rewards == null

            _uiState.update { state ->
                val communities = loaded.communities?.communities.orEmpty().filter { (it.nodes?.size ?: 0) > 1 }
                val selectedLeader = communities.firstOrNull()
                // Most fields fall back to their previous values when the source is null. The
                // filtered communities and isLeader are always recomputed from this load. Rankings
                // come from communities, then rankings, and otherwise become an empty list.
                state.copy(
                    totalRewards = loaded.rewards?.totalReward ?: state.totalRewards,
                    todayReward = loaded.rewards?.todayReward ?: state.todayReward,
                    masterCount = loaded.master?.allNode ?: state.masterCount,
                    commonCount = loaded.common?.userCommonNodeCount ?: state.commonCount,
                    activatableCommon = loaded.common?.actualActivatable ?: state.activatableCommon,
                    masterAllNode = loaded.master?.allNode ?: state.masterAllNode,
                    masterUnlockNode = loaded.master?.unlockNode ?: state.masterUnlockNode,
                    masterIsActive = loaded.master?.isActive ?: state.masterIsActive,
                    masterIsDelegated = loaded.master?.isDelegated ?: state.masterIsDelegated,
                    activated = loaded.activated,
                    isLoading = false,
                    hasLoaded = if (criticalLoadFailed) state.hasLoaded else true,
                    loadFailed = criticalLoadFailed,
                    error = if (criticalLoadFailed) "Unable to load node data. Check your connection and try again." else state.error,
                    communities = communities,
                    communityLeader = selectedLeader?.leader ?: state.communityLeader,
                    communityList = (selectedLeader?.nodes ?: emptyList()).ifEmpty { state.communityList },
                    isLeader = communities.any { it.leader.equals(address, ignoreCase = true) },
                    communityRankings = loaded.rankings?.communities ?: loaded.rankings?.rankings ?: emptyList(),
                    invitedCode = loaded.invite?.invite_code ?: state.invitedCode,
                    commonRefLink = loaded.ref?.link ?: state.commonRefLink,
                    licenseList = loaded.licenses,
                    masterNodeList = loaded.master?.list ?: state.masterNodeList,
                    delegated = loaded.rewards?.isAutoSignIn ?: state.delegated,
                    timeToNextSignIn = loaded.rewards?.timeToNextSignIn ?: state.timeToNextSignIn,
                    rewardLogs = loaded.rewards?.rewardLogs ?: state.rewardLogs
                )
            }
            nodeOperationStatusLoaded = true
            // The tier flag is fetched after the main state is written, and any failure is
            // ignored, so isTier88 keeps its previous value.
            accessToken?.let { token ->
                runCatching {
                    val info = consumerPointsApi.getPointsInfo(token)
                    _uiState.update { it.copy(isTier88 = info.isTier88 == true) }
                }
            }

            // The timers restart after every refresh so they read the freshly merged counts and
            // countdown.
            startCountdownTimer()
            startRewardTicker()
            reconcileDelegatedActivation()
        }
    }

    /**
     * Runs only once status has loaded, and only when auto sign-in is on but the node is not yet
     * activated.
     */
    private fun reconcileDelegatedActivation() {
        val state = _uiState.value
        if (!nodeOperationStatusLoaded || state.activated || !state.delegated) return
        // Delegated but not yet activated: start the activation without user interaction.
        activateNodeOperation(userInitiated = false, automatic = true)
    }

    /**
     * Ticks once immediately, then once per second until cancelled.
     */
    private fun startRewardTicker() {
        rewardTickerJob?.cancel()
        rewardTickerJob = viewModelScope.launch {
            tickTodayRewards()
            while (true) {
                delay(1_000)
                tickTodayRewards()
            }
        }
    }

    /**
     * Estimates today's earnings from per-second rates: 0.000868 for each unlocked master node,
     * counted only while master is active, and 3.47e-05 for each activatable common node. With 2
     * masters and 10 common nodes, the rate is 0.002083 per second. One hour after UTC midnight,
     * that seeds 7.4988, and the estimate is capped at 86,400 times the rate, which is 179.9712.
     */
    private fun tickTodayRewards() {
        val now = Instant.now()
        val utc = now.atZone(ZoneOffset.UTC)
        val utcDateKey = "${utc.year}-${utc.monthValue}-${utc.dayOfMonth}"
        // The first tick only records the date. A later tick that sees a different date resets
        // both the estimate and the displayed value to zero.
        if (currentUTCDate.isEmpty()) {
            currentUTCDate = utcDateKey
        } else if (currentUTCDate != utcDateKey) {
            currentUTCDate = utcDateKey
            todayRewardsDisplay = 0.0
            _displayValue.value = 0.0
        }

        val utcStart = utc.toLocalDate().atStartOfDay(ZoneOffset.UTC).toInstant()
        val secondsSinceUTCStart = ChronoUnit.SECONDS.between(utcStart, now).toInt()
        // This guard resets the figures and skips the rate step whenever a full day of seconds has
        // passed since the computed start of day.
        if (secondsSinceUTCStart >= 86_400) {
            todayRewardsDisplay = 0.0
            _displayValue.value = 0.0
            currentUTCDate = utcDateKey
            return
        }

        val state = _uiState.value
        val activeMaster = state.masterUnlockNode
        val activeCommon = state.activatableCommon
        val masterRate = if (masterNodeIsActive(state)) activeMaster * 0.000868 else 0.0
        val commonRate = activeCommon * 3.47e-05
        val totalRate = masterRate + commonRate
        // With no active nodes, the displayed value stays unchanged and no animation starts.
        if (totalRate <= 0) return

        // The estimate is seeded from elapsed seconds, and each later tick adds one second's worth
        // up to the daily cap. A rate change is therefore not reflected back to midnight until the
        // next reset.
        if (todayRewardsDisplay == 0.0) {
            todayRewardsDisplay = secondsSinceUTCStart * totalRate
            _displayValue.value = todayRewardsDisplay
        } else {
            val maxPossibleReward = 86_400 * totalRate
            todayRewardsDisplay = min(todayRewardsDisplay + totalRate, maxPossibleReward)
        }
        // The animation restarts each tick so it eases toward the newest target.
        startDisplayAnimation()
    }

    /**
     * Each 16 ms frame closes 15% of the remaining gap. Going from 0 toward 10, the frames show
     * 1.5, then 2.775, and so on, and the value snaps to the target once the gap is under 0.00001.
     */
    private fun startDisplayAnimation() {
        displayAnimationJob?.cancel()
        displayAnimationJob = viewModelScope.launch {
            while (true) {
                val target = todayRewardsDisplay
                val current = _displayValue.value
                val diff = target - current
                val animationSpeed = 0.15
                val epsilon = 0.00001
                if (kotlin.math.abs(diff) < epsilon) {
                    if (current != target) _displayValue.value = target
                    break
                }
                _displayValue.value = current + (diff * animationSpeed)
                delay(16)
            }
        }
    }

    /**
     * The first decrement happens one second after start. The countdown stops at zero, but the
     * loop keeps running until the job is cancelled by the next refresh or by onCleared.
     */
    private fun startCountdownTimer() {
        countdownJob?.cancel()
        countdownJob = viewModelScope.launch {
            // Counts the sign-in countdown down locally once per second.
            delay(1_000)
            while (true) {
                val current = _uiState.value.timeToNextSignIn
                if (current > 0L) {
                    _uiState.update { it.copy(timeToNextSignIn = current - 1) }
                }
                delay(1_000)
            }
        }
    }

    /**
     * Stops the four background jobs when the ViewModel is destroyed.
     */
    override fun onCleared() {
        super.onCleared()
        countdownJob?.cancel()
        rewardTickerJob?.cancel()
        displayAnimationJob?.cancel()
        refreshJob?.cancel()
    }

    fun clearError() {
        _uiState.update { it.copy(error = null) }
    }

    companion object {
        const val NODE_SALE_URL: String = "https://nodes.example/sale"
    }
}
