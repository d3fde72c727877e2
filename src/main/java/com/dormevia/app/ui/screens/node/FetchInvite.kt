package com.dormevia.app.ui.screens.node

import com.dormevia.app.core.network.InviteCodeDto

/** 초대 코드 — 액세스 토큰이 있는 경우에만 호출. 토큰이 없거나 실패 시 null */
suspend fun NodeViewModel.fetchInvite(): InviteCodeDto? {
    // Without a token the API is never called; returns null as on failure.
    val token = accessToken ?: return null
    return runCatching { communityApi.checkInviteCode(token) }.getOrNull()
}
