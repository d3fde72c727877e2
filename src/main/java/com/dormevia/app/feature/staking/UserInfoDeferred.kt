/*
 * Loads user stake info from the staking API, which needs the view model's token.
 */
package com.dormevia.app.feature.staking

import com.dormevia.app.core.network.UserStakeInfoDto
import kotlinx.coroutines.CoroutineScope

internal class UserInfoDeferred(
    private val viewModel: StakingViewModel
) {

    suspend operator fun invoke(scope: CoroutineScope): UserStakeInfoDto? {
        // The token is copied into a local so it can smart-cast to non-null for the API call.
        val t = viewModel.token
        // Without a token, no request is made; an AUTH skip is recorded and null is returned.
        return if (t == null) {
            viewModel.noteSkipped("User stake info", StakingLoadIssue.Kind.AUTH, "Sign-in token unavailable")
            null
        } else {
            viewModel.loadValue("User stake info", StakingLoadIssue.Kind.API) {
                viewModel.stakingApi.userInfo(t)
            }
        }
    }

}
