package com.dormevia.app.core.state

import com.dormevia.app.core.network.WalletApi
import com.dormevia.app.core.score.ActivityScoreDetailModel
import com.dormevia.app.core.score.RiskScoreDetailModel
import com.dormevia.app.core.score.SocialScoreDetailModel

/**
 * Payload for the whale score page.
 */
data class WhaleScorePagePayload(
    val bundle: WalletApi.ConsumerScoreBundle?,
    val defiAssets: WalletApi.DefiWalletAssets,
    val social: SocialScoreDetailModel?,
    val activity: ActivityScoreDetailModel?,
    val risk: RiskScoreDetailModel?,
    val isPremium: Boolean,
    val isLoading: Boolean,
    val profilePhotoURL: String?
)
