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
    // All ten loads start before any await so they run concurrently; awaiting each one right after
    // its async would run them one after another.
    val balance = async { loadBalance(model, address) }
    val common = async { loadCommon(model, address) }
    val master = async { loadMaster(model, address) }
    val rewards = async { loadRewards(model, address) }
    val activated = async { loadActivated(model, address) }
    val licenses = async { loadLicenses(model, address) }
    val communities = async { loadCommunities(model, address) }
    val rankings = async { loadRankings(model) }
    val ref = async { loadRef(model, address) }
    val invite = async { loadInvite(model) }
    // Arguments are positional, so their order must match the NodeLoadResult constructor. A failed
    // load rethrows at its await, and no result is built.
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
