/*
 * Sealed type holding a score page's data, with one case each for whale, social, activity and risk
 * pages, so a `when` over it can be exhaustive.
 */
package com.dormevia.app.core.state

import com.dormevia.app.core.score.ActivityScoreDetailModel
import com.dormevia.app.core.score.RiskScoreDetailModel
import com.dormevia.app.core.score.SocialScoreDetailModel

sealed class ScorePagePayload {
    /**
     * Unlike the others, this case wraps a full WhaleScorePagePayload rather than one detail
     * model.
     */
    data class Whale(val payload: WhaleScorePagePayload) : ScorePagePayload()
    data class Social(val detail: SocialScoreDetailModel) : ScorePagePayload()
    data class Activity(val detail: ActivityScoreDetailModel) : ScorePagePayload()
    data class Risk(val detail: RiskScoreDetailModel) : ScorePagePayload()
}
