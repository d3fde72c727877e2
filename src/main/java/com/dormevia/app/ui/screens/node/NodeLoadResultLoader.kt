/*
 * Starts ten fetches as separate async coroutines in the caller's scope, then waits for all of
 * them and packs their results into one NodeLoadResult.
 */
package com.dormevia.app.ui.screens.node

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async

/**
 * 다수 `async` 조합으로 노드 화면 데이터를 병렬 로딩하여 `NodeViewModel.NodeLoadResult` 로 묶는다.
 *
 * @param model     데이터를 조회할 뷰모델
 * @param address   조회 대상 주소
 */
internal suspend fun CoroutineScope.loadNodeResult(
    model: NodeViewModel,
    address: String,
): NodeViewModel.NodeLoadResult {
    // Every fetch is launched before any await, so none waits on another; rankings and invite are
    // fetched without the address.
    val balance = async { model.fetchBalance(address) }
    val common = async { model.fetchCommon(address) }
    val master = async { model.fetchMasterNodeInfo(address) }
    val rewards = async { model.fetchNodeRewards(address) }
    val activated = async { model.fetchActivated(address) }
    val licenses = async { model.fetchLicenses(address) }
    val communities = async { model.fetchCommunities(address) }
    val rankings = async { model.fetchCommunityRankings() }
    val ref = async { model.fetchCommonNodeRef(address) }
    val invite = async { model.fetchInvite() }
    // Arguments are awaited in the positional order NodeLoadResult expects; if any fetch throws,
    // this function ends with an exception instead of a partial result.
    return NodeViewModel.NodeLoadResult(
        balance.await(),
        common.await(),
        master.await(),
        rewards.await(),
        activated.await(),
        licenses.await(),
        communities.await(),
        rankings.await(),
        ref.await(),
        invite.await(),
    )
}
