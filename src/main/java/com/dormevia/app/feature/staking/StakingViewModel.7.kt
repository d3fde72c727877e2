package com.dormevia.app.feature.staking

import androidx.lifecycle.ViewModel
import com.dormevia.app.core.network.StakeRecordsPage
import com.dormevia.app.core.network.VeBluaiCanClaimDto
import com.dormevia.app.core.network.VeBluaiClaimRecordsPage
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope

class StakingViewModel(private val repo: BlueWhaleRepository) : ViewModel() {
    internal var token: String? = null

    // Loads the veBLUAI can-claim status, claim records and stake records in parallel.
    internal suspend fun fetchVeBluaiBundle(addr: String): VeBluaiLoadBundle = coroutineScope {
        // Token is read once so both record requests use the same value even if it changes
        // mid-load.
        val tok = token
        // Each failure is caught inside its own async, so one failed request yields null or an
        // empty page instead of cancelling the others.
        val canClaimDeferred = async { runCatching { repo.getVeBluaiCanClaim(addr) }.getOrNull() }
        val veClaimDeferred = async {
            // Without a token, empty pages are returned and no request is made.
            if (tok.isNullOrEmpty()) VeBluaiClaimRecordsPage()
            else runCatching { repo.getVeBluaiClaimRecords(tok) }.getOrElse { VeBluaiClaimRecordsPage() }
        }
        val stakeDeferred = async {
            if (tok.isNullOrEmpty()) StakeRecordsPage()
            else runCatching { repo.getStakeRecords(tok) }.getOrElse { StakeRecordsPage() }
        }
        VeBluaiLoadBundle(canClaimDeferred.await(), veClaimDeferred.await(), stakeDeferred.await())
    }
}
