package com.dormevia.app.ui.screens.node

import com.dormevia.app.domain.model.LicenseItem

/** 노드 라이센스 목록 조회. 실패 시 빈 목록 */
suspend fun NodeViewModel.fetchLicenses(address: String): List<LicenseItem> =
    runCatching { nodeRepository.getNodeLicenses(address) }.getOrElse { emptyList() }
