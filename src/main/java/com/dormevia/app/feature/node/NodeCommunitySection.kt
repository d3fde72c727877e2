/*
 * Lays out the community part of the node screen. A banner sits above the user's community panel
 * with 24 dp between them. A leaderboard composable is also defined here and draws only when there
 * are rankings. Each composable takes some values straight from NodeUiState and gets others from
 * NodeViewModel helpers, and it passes view-model method references as callbacks.
 */
package com.dormevia.app.feature.node

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.unit.dp
import com.dormevia.app.domain.model.NodeUiState
import com.dormevia.app.ui.screens.node.NodeViewModel

@Composable
fun NodeCommunitySection(
    state: NodeUiState,
    viewModel: NodeViewModel,
    userAddress: String?,
    onBuyNodes: () -> Unit
) {
    Column(
        verticalArrangement = Arrangement.spacedBy(24.dp),
        horizontalAlignment = Alignment.Start
    ) {
        // Node ownership comes from the view model, not from a state field. The banner gets it
        // along with the referral link, the invite code and the leader flag.
        val hasNodes = viewModel.hasOwnedNodes(state)
        BuildNodeCommunityBanner(hasNodes, state.commonRefLink, state.invitedCode, state.isLeader, onBuyNodes, viewModel::generateInviteCode)

        YourCommunityPanel(
            communities = state.communities,
            communityLeader = state.communityLeader,
            communityList = state.communityList,
            masterNodePercentage = viewModel.masterNodePercentage(state),
            commonNodePercentage = viewModel.commonNodePercentage(state),
            masterNodeShort = viewModel.masterNodeShort(state),
            commonNodeShort = viewModel.commonNodeShort(state),
            isLeader = state.isLeader,
            userAddress = userAddress,
            onCommunityChange = viewModel::changeCommunity
        )
    }
}

@Composable
fun NodeLeaderBoardSection(
    state: NodeUiState,
    viewModel: NodeViewModel
) {
    // An empty rankings list draws nothing at all, not an empty board.
    if (state.communityRankings.isNotEmpty()) {
        NodeCommunityLeaderBoard(
            rankings = state.communityRankings,
            canJoin = viewModel.canShowJoin(state),
            onJoinClick = viewModel::openJoin
        )
    }
}
