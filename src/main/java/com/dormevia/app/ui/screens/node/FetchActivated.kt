package com.dormevia.app.ui.screens.node

/** 노드 운영 상태(활성화 여부) 조회. 실패 시 false */
suspend fun NodeViewModel.fetchActivated(address: String): Boolean =
    runCatching { nodeRepository.getOperationStatus(address) }.getOrDefault(false)
