package com.dormevia.app.feature.node

import android.app.Application
import com.dormevia.app.Wired
import com.dormevia.app.core.network.ConsumerPointsApi
import com.dormevia.app.core.network.NodeCommunityGroup
import com.dormevia.app.core.network.NodeCommunityItem
import com.dormevia.app.data.repository.NodeRepository
import com.dormevia.app.di.AppModule
import com.dormevia.app.domain.model.NodeUiState
import com.dormevia.app.ui.screens.node.NodeViewModel
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class NodeCommunityRuleTest {
    private fun viewModel(): NodeViewModel {
        val w = Wired()
        return NodeViewModel(
            NodeRepository(AppModule.provideNodeDataApi(w.http)), AppModule.provideNodeCommunityApi(w.http),
            AppModule.provideNodeOperationsApi(w.http), ConsumerPointsApi(w.http),
            AppModule.provideFinancialSwap(w.rpc, w.tx), w.tx, w.walletApi,
        )
    }

    @Test
    fun leaderProgressCountsOtherMembersNodesOfTheOwnCommunityOnly() {
        val vm = viewModel()
        val me = "0xAbC0000000000000000000000000000000000001"
        val state = NodeUiState(
            address = me,
            communities = listOf(
                NodeCommunityGroup("0x0000000000000000000000000000000000000002", listOf(NodeCommunityItem(owner = "0xb", node_type = "master", count = 90))),
                NodeCommunityGroup(
                    me.lowercase(),
                    listOf(
                        NodeCommunityItem(owner = "0xb", node_type = "master", count = 30),
                        NodeCommunityItem(owner = "0xc", node_type = "Common", count = 245),
                        NodeCommunityItem(owner = me.lowercase(), node_type = "master", count = 7),
                    ),
                ),
            ),
        )
        // A master node counts as ten common nodes toward 100 master / 1000 common.
        assertEquals(46, vm.masterNodeShort(state))
        assertEquals(54, vm.masterNodePercentage(state))
        assertEquals(455, vm.commonNodeShort(state))
        assertEquals(54, vm.commonNodePercentage(state))
        // An address leading no community has no progress.
        assertEquals(0, vm.commonNodePercentage(state.copy(address = "0x0000000000000000000000000000000000000009")))
    }
}
