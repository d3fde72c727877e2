package com.dormevia.app.ui.screens.node

import com.dormevia.app.core.network.NodeDataApi

/** 공통 노드 정보 조회. 실패 시 null */
suspend fun NodeViewModel.fetchCommon(address: String): NodeDataApi.CommonNodeInfoDto? =
    runCatching { nodeRepository.getCommonNodeInfo(address) }.getOrNull()
