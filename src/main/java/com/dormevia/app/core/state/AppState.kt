/*
 * Holds app-wide UI and session state as StateFlows: the tab, profile and wallet overlays, the
 * open agent chat and its switcher, the user, the access token and the score page payload. Every
 * chat change goes through setAgentChatSession, which also writes open/closed, agent id and agent
 * name to DataStore. The launch in init reads those keys back and reopens the chat. applySession
 * and signOut push the user id to analytics and crash reporting, bind or unbind push
 * notifications, and invalidate UserDataStore caches in a coroutine on storeScope.
 */
package com.dormevia.app.core.state

import android.app.Activity
import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import com.dormevia.app.core.agents.AgentRepository
import com.dormevia.app.core.agents.ListedAgents
import com.dormevia.app.core.agents.SavvyAgent
import com.dormevia.app.core.analytics.AnalyticsTracker
import com.dormevia.app.core.auth.DormeViaUser
import com.dormevia.app.core.auth.SocialLinks
import com.dormevia.app.core.config.DashboardTab
import com.dormevia.app.core.crash.CrashlyticsTracker
import com.dormevia.app.core.network.WalletApi
import com.dormevia.app.core.network.WalletProfileScores
import com.dormevia.app.core.notifications.PushNotificationManager
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

/**
 * Returns false while the activity is being recreated for a configuration change or is finishing,
 * so those dismissals keep the chat. A context that is not an Activity always returns true.
 */
internal fun shouldCloseAgentChatOnDismiss(context: Context): Boolean {
    val activity = context as? Activity ?: return true
    return !activity.isChangingConfigurations && !activity.isFinishing
}

@Singleton
class AppState @Inject constructor(
    private val analytics: AnalyticsTracker,
    private val crashlytics: CrashlyticsTracker,
    private val userDataStore: UserDataStore,
    private val pushNotificationManager: PushNotificationManager,
    private val prefs: DataStore<Preferences>,
) {
    /**
     * Set by navigateFromProfile from its route string, and cleared by closeWalletOverlay and
     * signOut.
     */
    enum class WalletScreenOverlay {
        MANAGE, IMPORT
    }

    private val _selectedTab = MutableStateFlow(DashboardTab.HOME)
    val selectedTab: StateFlow<DashboardTab> = _selectedTab.asStateFlow()

    private val _showProfile = MutableStateFlow(false)
    val showProfile: StateFlow<Boolean> = _showProfile.asStateFlow()

    private val _walletOverlay = MutableStateFlow<WalletScreenOverlay?>(null)
    val walletOverlay: StateFlow<WalletScreenOverlay?> = _walletOverlay.asStateFlow()

    private val _agentChatSession = MutableStateFlow<AgentChatSession?>(null)
    val agentChatSession: StateFlow<AgentChatSession?> = _agentChatSession.asStateFlow()

    /**
     * Seeded with defaultSwitcherAgents, so openers that fall back to this list have rows before
     * updateAgentSwitcherAgents is ever called.
     */
    private val _agentSwitcherAgents = MutableStateFlow(AgentChatSession.defaultSwitcherAgents())
    val agentSwitcherAgents: StateFlow<List<AgentChatSwitcherItem>> = _agentSwitcherAgents.asStateFlow()

    private val _user = MutableStateFlow<DormeViaUser?>(null)
    val user: StateFlow<DormeViaUser?> = _user.asStateFlow()

    private val _accessToken = MutableStateFlow<String?>(null)
    val accessToken: StateFlow<String?> = _accessToken.asStateFlow()

    /**
     * A counter: each request increments it, so collectors see a new value even when nothing else
     * has changed.
     */
    private val _agentAllocationRefreshToken = MutableStateFlow(0)
    val agentAllocationRefreshToken: StateFlow<Int> = _agentAllocationRefreshToken.asStateFlow()

    private val _scorePagePayload = MutableStateFlow<ScorePagePayload?>(null)
    val scorePagePayload: StateFlow<ScorePagePayload?> = _scorePagePayload.asStateFlow()

    /** Request id of the last tracked Explore click, or null once a new click clears it. */
    private var exploreTrackedRequestId: String? = null

    /** When a free agent's subscription fails, Explore falls back to the purchase sheet. */
    var exploreSubscriptionPaymentModalVisible: Boolean = true

    fun recordExploreTrackedRequestId(id: String?) {
        exploreTrackedRequestId = id
    }

    /**
     * SupervisorJob keeps one failed launch from cancelling the others. Main.immediate runs each
     * launch on the main thread, without a redispatch when the caller is already there.
     */
    private val storeScope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)

    init {
        // Runs once, when the singleton is constructed.
        storeScope.launch { restorePersistedAgentChat() }
    }

    val unreadCount: StateFlow<Int>
        get() = pushNotificationManager.unreadCount

    fun requestAgentAllocationRefresh() {
        // The token is bumped synchronously, and the PNL and ASSET_STATS caches are invalidated
        // afterwards in a launched coroutine.
        _agentAllocationRefreshToken.value = _agentAllocationRefreshToken.value + 1
        storeScope.launch {
            userDataStore.invalidate(UserDataStore.InvalidateScope.PNL)
            userDataStore.invalidate(UserDataStore.InvalidateScope.ASSET_STATS)
        }
    }

    fun openScorePage(payload: ScorePagePayload) {
        _scorePagePayload.value = payload
    }

    fun clearScorePagePayload() {
        _scorePagePayload.value = null
    }

    fun isAuthenticated(): Boolean = !_accessToken.value.isNullOrBlank()

    fun getUserAddress(): String? = _user.value?.walletAddress

    fun getUserPhotoURL(): String? = _user.value?.photoURL

    /**
     * Applies the same non-blank rule as the no-argument overload, but to a token the caller
     * supplies.
     */
    fun isAuthenticated(token: String?): Boolean = !token.isNullOrBlank()

    fun userAddress(user: DormeViaUser?): String? = user?.walletAddress

    /**
     * The user's own photo is resolved first. The fallback is used only when that resolves to
     * null.
     */
    fun userPhotoURL(user: DormeViaUser?, fallback: String? = null): String? {
        return WalletProfileScores.resolveMediaURL(user?.photoURL)
            ?: WalletProfileScores.resolveMediaURL(fallback)
    }

    /**
     * Null or blank arguments keep the current value. socialLinks is kept only when it is null,
     * since it has no blank form.
     */
    fun mergeUser(
        walletAddress: String? = null,
        photoURL: String? = null,
        displayName: String? = null,
        email: String? = null,
        socialLinks: SocialLinks? = null,
    ) {
        val current = _user.value
        val incomingAddress = walletAddress.takeIf { !it.isNullOrBlank() }
        // An existing non-EVM address is only replaced by an incoming EVM address.
        val mergedAddress = if (current?.walletAddress.isNullOrBlank()) {
            incomingAddress
        } else if (
            incomingAddress != null &&
            !current?.walletAddress?.isEvmAddress()!! &&
            incomingAddress.isEvmAddress()
        ) {
            incomingAddress
        } else {
            current?.walletAddress
        }

        val resolvedPhoto = photoURL.takeIf { !it.isNullOrBlank() } ?: current?.photoURL
        val resolvedName = displayName.takeIf { !it.isNullOrBlank() } ?: current?.displayName
        val resolvedEmail = email.takeIf { !it.isNullOrBlank() } ?: current?.email
        val resolvedLinks = socialLinks ?: current?.socialLinks

        // With no current user, the merge starts from DormeViaUser() defaults.
        _user.value = (current ?: DormeViaUser()).copy(
            walletAddress = mergedAddress,
            displayName = resolvedName,
            photoURL = resolvedPhoto,
            email = resolvedEmail,
            socialLinks = resolvedLinks,
        )
    }

    /** A name saved in the profile: the user takes it, and cached profile reads holding the old one are dropped. */
    fun applyDisplayName(name: String) {
        // The profile-related caches are invalidated after the name is merged into the user.
        mergeUser(displayName = name)
        storeScope.launch {
            userDataStore.invalidate(UserDataStore.InvalidateScope.PROFILE)
            userDataStore.invalidate(UserDataStore.InvalidateScope.CONSUMER_INFO)
        }
    }

    /**
     * The "0x" prefix is matched case-insensitively and the total length must be 42. The other 40
     * characters are not checked.
     */
    private fun String.isEvmAddress(): Boolean =
        lowercase().startsWith("0x") && length == 42

    fun selectTab(tab: DashboardTab) {
        _selectedTab.value = tab
        // Switching tabs also clears the score page payload.
        _scorePagePayload.value = null
    }

    fun openProfile() {
        _showProfile.value = true
    }

    fun closeProfile() {
        _showProfile.value = false
    }

    /**
     * Closes the profile in every case. Routes other than the two wallet routes clear the overlay.
     */
    fun navigateFromProfile(route: String) {
        _showProfile.value = false
        _walletOverlay.value = when (route) {
            "manage_wallet" -> WalletScreenOverlay.MANAGE
            "import_wallet" -> WalletScreenOverlay.IMPORT
            else -> null
        }
    }

    fun closeWalletOverlay() {
        _walletOverlay.value = null
    }

    fun updateAgentSwitcherAgents(agents: List<AgentChatSwitcherItem>) {
        // An empty list is ignored, so the previous switcher stays.
        if (agents.isNotEmpty()) {
            _agentSwitcherAgents.value = agents
        }
    }

    fun openAgentChat(session: AgentChatSession) {
        setAgentChatSession(session)
    }

    /**
     * A null switcher means the current shared list from agentSwitcherAgents.
     */
    fun openSavvyChat(
        initialPrompt: String? = null,
        switcherAgents: List<AgentChatSwitcherItem>? = null,
    ) {
        setAgentChatSession(
            AgentChatSession.savvy(
                switcherAgents = switcherAgents ?: _agentSwitcherAgents.value,
                initialPrompt = initialPrompt,
            ),
        )
    }

    fun openAgentChat(
        agentId: String,
        agentName: String = "",
        switcherAgents: List<AgentChatSwitcherItem>? = null,
    ) {
        // Savvy ids are redirected to the Savvy session, and the agentName passed in is dropped.
        if (SavvyAgent.isSavvy(agentId)) {
            openSavvyChat(switcherAgents = switcherAgents)
            return
        }
        val catalogEntry = ListedAgents.entry(agentId)
        // The name is the trimmed agentName, else the catalog name, else the raw id. Example: a
        // blank name with no catalog entry shows the id.
        val resolvedName = agentName.trim().ifEmpty { catalogEntry?.name ?: agentId }
        val baseSwitcher = switcherAgents ?: _agentSwitcherAgents.value
        val key = AgentRepository.normalizeKey(agentId)
        // An empty agentId is compared as "SavvyAgentV2", the same way AgentChatSwitcherItem.id
        // does it, so the Savvy row matches Savvy keys.
        val exists = baseSwitcher.any { item ->
            AgentRepository.normalizeKey(item.agentId.ifEmpty { "SavvyAgentV2" }) == key
        }
        // Works on a copy, so the shared switcher list itself is not modified. A missing agent is
        // appended at the end of this session's switcher only.
        val resolvedSwitcher = baseSwitcher.toMutableList().apply {
            if (!exists) {
                add(
                    AgentChatSwitcherItem(
                        agentId = agentId,
                        name = resolvedName,
                        icon = catalogEntry?.icon,
                    ),
                )
            }
        }
        setAgentChatSession(
            AgentChatSession.agent(
                agentId = agentId,
                agentName = resolvedName,
                switcherAgents = resolvedSwitcher,
            ),
        )
    }

    /**
     * Goes through the ParticipantAgent factory, so the agent's role takes part in chat-stream
     * routing.
     */
    fun openAgentChat(agent: WalletApi.ParticipantAgent, switcherAgents: List<AgentChatSwitcherItem>? = null) {
        setAgentChatSession(
            AgentChatSession.agent(
                agent = agent,
                switcherAgents = switcherAgents ?: _agentSwitcherAgents.value,
            ),
        )
    }

    fun openDailyOutlookChat(switcherAgents: List<AgentChatSwitcherItem>? = null) {
        setAgentChatSession(
            AgentChatSession.dailyOutlook(
                switcherAgents = switcherAgents ?: _agentSwitcherAgents.value,
            ),
        )
    }

    fun closeAgentChat() {
        setAgentChatSession(null)
    }

    /**
     * Caches are invalidated only when sessionIdentity differs between the old and the new user.
     * Re-applying a user with the same identity keeps them, even if the token changes.
     */
    fun applySession(user: DormeViaUser?, token: String?) {
        val previous = _user.value?.sessionIdentity()
        val next = user?.sessionIdentity()
        _user.value = user
        _accessToken.value = token
        analytics.setUserId(user?.walletAddress)
        crashlytics.setUserId(user?.walletAddress)
        pushNotificationManager.bindSession(token)
        if (previous != next) {
            storeScope.launch {
                userDataStore.invalidate(UserDataStore.InvalidateScope.ALL)
            }
        }
    }

    /**
     * Returns every screen flow to its initial state with HOME selected. The closed chat is also
     * persisted, so it is not restored on the next start.
     */
    fun signOut() {
        pushNotificationManager.unbindSession()
        analytics.setUserId(null)
        crashlytics.setUserId(null)
        _user.value = null
        _accessToken.value = null
        _showProfile.value = false
        _walletOverlay.value = null
        setAgentChatSession(null)
        _scorePagePayload.value = null
        _selectedTab.value = DashboardTab.HOME
        storeScope.launch {
            userDataStore.invalidate(UserDataStore.InvalidateScope.ALL)
        }
    }

    /**
     * The single write path for the chat, which keeps the flow and the persisted keys in step.
     */
    private fun setAgentChatSession(session: AgentChatSession?) {
        _agentChatSession.value = session
        persistAgentChat(session)
    }

    private fun persistAgentChat(session: AgentChatSession?) {
        storeScope.launch {
            // A null session writes open=false and removes the id and name. Any other session
            // stores its agentId and agentName.
            prefs.edit { p ->
                if (session == null) {
                    p[KEY_CHAT_OPEN] = false
                    p.remove(KEY_CHAT_ID)
                    p.remove(KEY_CHAT_NAME)
                } else {
                    p[KEY_CHAT_OPEN] = true
                    p[KEY_CHAT_ID] = session.agentId
                    p[KEY_CHAT_NAME] = session.agentName
                }
            }
        }
    }

    /** Reopens the agent chat that was persisted as open, unless a chat is already showing. */
    private suspend fun restorePersistedAgentChat() {
        // Reads a single DataStore snapshot instead of collecting updates.
        val prefsSnapshot = prefs.data.first()
        if (prefsSnapshot[KEY_CHAT_OPEN] != true) return
        // A chat opened before this check runs takes precedence over the persisted one.
        if (_agentChatSession.value != null) return
        val agentId = prefsSnapshot[KEY_CHAT_ID]?.trim().orEmpty()
        val agentName = prefsSnapshot[KEY_CHAT_NAME].orEmpty()
        // If both id and name are missing, there is nothing to reopen.
        if (agentId.isEmpty() && agentName.isBlank()) return
        if (SavvyAgent.isSavvy(agentId)) {
            openSavvyChat()
        } else {
            // The switcher and name are rebuilt by openAgentChat from the current shared list. An
            // empty stored name falls back to the catalog name or the id.
            openAgentChat(agentId, agentName)
        }
    }

    companion object {
        /**
         * These three keys are written by persistAgentChat and read by restorePersistedAgentChat.
         */
        private val KEY_CHAT_OPEN = booleanPreferencesKey("agent_chat_open")
        private val KEY_CHAT_ID = stringPreferencesKey("agent_chat_agent_id")
        private val KEY_CHAT_NAME = stringPreferencesKey("agent_chat_agent_name")
    }
}
