/*
 * Holds the Community screen state for three feeds: a period-filtered leaderboard, live agents
 * with their trades, and a competition ranking, all fetched from AgentCommunityApi into one
 * StateFlow. load starts all three requests at once, then applies the results one after another,
 * and each feed keeps its own loading flag. Paging and period changes reload a single feed through
 * loadLeaderboard or loadCompetition. Callers pass address and token on every call, because only a
 * key derived from them is stored.
 */
package com.dormevia.app.feature.community

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dormevia.app.core.network.AgentCommunityApi
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlin.math.max
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.supervisorScope

@HiltViewModel
class CommunityViewModel @Inject constructor(
    private val api: AgentCommunityApi,
) : ViewModel() {
    private val _uiState = MutableStateFlow(CommunityUiState())
    val uiState: StateFlow<CommunityUiState> = _uiState.asStateFlow()
    /**
     * Key of the last address and token that load fetched for; a matching key makes load return
     * early unless force is set.
     */
    private var sessionKey: String? = null

    fun load(address: String?, token: String?, force: Boolean = false) {
        // Only the first 8 characters of the token enter the key, so tokens sharing that prefix
        // count as one session; address "a" with a null token gives "a-".
        val newKey = "${address.orEmpty()}-${token?.take(8).orEmpty()}"
        if (!force && newKey == sessionKey) return
        sessionKey = newKey
        viewModelScope.launch {
            _uiState.update {
                it.copy(
                    isLoadingLeaderboard = true,
                    isLoadingLive = true,
                    isLoadingCompetition = true,
                    errorMessage = null,
                )
            }
            // supervisorScope keeps one failing child from cancelling the others. Results are
            // awaited and applied in a fixed order: leaderboard, then live, then competition,
            // whichever request finishes first.
            supervisorScope {
                val leaderboard = async {
                    // The period is read from state when the request starts, so it is the one
                    // selected at that moment.
                    runCatching { api.leaderboard(page = 1, period = _uiState.value.period, address = address) }
                }
                val live = async { runCatching { api.live(token) } }
                val competition = async { runCatching { api.competition(page = 1, address = address) } }
                // All three failure branches write the same errorMessage, so a later failure
                // replaces an earlier one.
                leaderboard.await()
                    .onSuccess(::applyLeaderboard)
                    .onFailure { error ->
                        _uiState.update { it.copy(isLoadingLeaderboard = false) }
                        showError(error)
                    }
                live.await()
                    .onSuccess { data ->
                        _uiState.update {
                            // Real and virtual trades are merged into one list, newest createdAt
                            // first.
                            it.copy(
                                isLoadingLive = false,
                                agents = data.agents,
                                trades = (data.realTrades + data.virtualTrades)
                                    .sortedByDescending(AgentCommunityApi.CommunityTrade::createdAt),
                            )
                        }
                    }
                    .onFailure { error ->
                        _uiState.update { it.copy(isLoadingLive = false) }
                        showError(error)
                    }
                competition.await()
                    .onSuccess(::applyCompetition)
                    .onFailure { error ->
                        _uiState.update { it.copy(isLoadingCompetition = false) }
                        showError(error)
                    }
            }
        }
    }

    fun selectTab(tab: CommunityTab) = _uiState.update { it.copy(tab = tab) }

    fun selectPeriod(period: String, address: String?) {
        if (_uiState.value.period == period) return
        // The new period is stored before loadLeaderboard runs, because that request reads the
        // period from state.
        _uiState.update { it.copy(period = period, leaderboardPage = 1, isLoadingLeaderboard = true) }
        loadLeaderboard(address, 1)
    }

    fun changePage(delta: Int, address: String?) {
        val state = _uiState.value
        val isCompetition = state.tab == CommunityTab.COMPETITION
        val current = if (isCompetition) state.competitionPage else state.leaderboardPage
        val total = if (isCompetition) state.competitionTotal else state.leaderboardTotal
        // Assumes ten items per page, rounding up: a total of 25 gives 3 pages, and a total of 0
        // still gives 1.
        val totalPages = max(1, (total + 9) / 10)
        // From page 3 of 3, a delta of +1 clamps back to 3, so no request is made.
        val next = (current + delta).coerceIn(1, totalPages)
        if (next == current) return
        if (isCompetition) loadCompetition(address, next) else loadLeaderboard(address, next)
    }

    fun retry(address: String?, token: String?) {
        // Clearing the key and forcing the load both make the reload run even when address and
        // token are unchanged.
        sessionKey = null
        load(address = address, token = token, force = true)
    }

    /**
     * Reloads one leaderboard page with the stored period; the page shown afterwards is the one
     * the server returns.
     */
    private fun loadLeaderboard(address: String?, page: Int): Job = viewModelScope.launch {
        _uiState.update { it.copy(isLoadingLeaderboard = true) }
        runCatching { api.leaderboard(page = page, period = _uiState.value.period, address = address) }
            .onSuccess(::applyLeaderboard)
            .onFailure { error ->
                _uiState.update { it.copy(isLoadingLeaderboard = false) }
                showError(error)
            }
    }

    private fun loadCompetition(address: String?, page: Int): Job = viewModelScope.launch {
        _uiState.update { it.copy(isLoadingCompetition = true) }
        runCatching { api.competition(page = page, address = address) }
            .onSuccess(::applyCompetition)
            .onFailure { error ->
                _uiState.update { it.copy(isLoadingCompetition = false) }
                showError(error)
            }
    }

    /**
     * leaderboardPage is taken from the response, not from the requested page.
     */
    private fun applyLeaderboard(data: AgentCommunityApi.LeaderboardData) {
        _uiState.update {
            it.copy(
                leaderboardItems = data.items,
                leaderboardTotal = data.total,
                leaderboardTop5 = data.top5ProfitRateHistory,
                leaderboardPage = data.page,
                isLoadingLeaderboard = false,
            )
        }
    }

    private fun applyCompetition(data: AgentCommunityApi.LeaderboardData) {
        _uiState.update {
            it.copy(
                competitionItems = data.items,
                competitionTotal = data.total,
                competitionTop5 = data.top5ProfitRateHistory,
                competitionPage = data.page,
                isLoadingCompetition = false,
            )
        }
    }

    private fun showError(error: Throwable) {
        // Falls back to a fixed message when the throwable has no message.
        _uiState.update { it.copy(errorMessage = error.message ?: "Unable to load Community") }
    }
}
