/*
 * Holds the agent launch form as one immutable LaunchAgentUiState in a StateFlow. The init methods
 * pre-fill it from a builder config, a marketplace agent or a participant, and update changes one
 * field at a time by name. nextStep checks the required fields and the receive wallet before
 * moving step to 3. submitLaunch then checks the token fields, pays the ticker fee and posts the
 * whole form as JSON with the returned hash. Errors surface through errorMessage, which clearError
 * or reset remove.
 */
package com.dormevia.app.feature.agentbuilder

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dormevia.app.core.network.AgentBuilderApi
import com.dormevia.app.core.network.BuilderConfig
import com.dormevia.app.core.network.WalletApi
import com.dormevia.app.core.wallet.AgentTickerPayment
import com.dormevia.app.core.wallet.EVMWalletCrypto
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONObject

class AgentSubscriptionViewModel @Inject constructor(
    private val builderApi: AgentBuilderApi,
    private val tickerPayment: AgentTickerPayment
) : ViewModel() {

    /**
     * Only this class writes the mutable flow; callers observe it through the read-only uiState.
     */
    private val _uiState = MutableStateFlow(LaunchAgentUiState())
    val uiState: StateFlow<LaunchAgentUiState> = _uiState.asStateFlow()

    fun reset() {
        // Replaces every field, including step, error, success and txHash, with the
        // defaults of a fresh LaunchAgentUiState.
        _uiState.value = LaunchAgentUiState()
    }

    /** Pre-fill form from a saved builder config so users don't re-enter. */
    fun initFromBuilder(config: BuilderConfig?) {
        // Only category, description and instructions change here. A null config still overwrites
        // them with "research" and empty strings, while name, token and wallet fields keep their
        // current values.
        _uiState.update {
            it.copy(
                category = config?.category ?: "research",
                description = config?.description ?: "",
                instructions = config?.instructions ?: "",       // Pre-fill instructions from builder
            )
        }
    }

    /**
     * Pre-fill form from a MarsAgentItem.
     * Fills step 1 fields.
     */
    fun initFromMarsAgent(agent: WalletApi.MarsAgentItem) {
        // When agentDetail is null, name falls back to agentId and the other fields fall back to
        // defaults.
        val detail = agent.agentDetail
        _uiState.update {
            // subscribeFee is stored as the toString text of the agent's fee, or "0" when it is
            // missing, because the form holds it as a string.
            it.copy(
                name = detail?.name ?: agent.agentId,
                category = detail?.category ?: "research",
                description = detail?.description ?: "",
                agentImage = detail?.agentImage ?: "",
                subscribeFee = detail?.subscribeFee?.toString() ?: "0"
            )
        }
    }

    /**
     * Pre-fill form from a ParticipantAgent.
     * Fills step 1 fields.
     */
    fun initFromParticipant(agent: WalletApi.ParticipantAgent) {
        _uiState.update {
            it.copy(
                name = agent.name,
                category = agent.category ?: "research",
                description = agent.description ?: "",
                agentImage = agent.icon ?: "",
                subscribeFee = agent.subscribeFee?.toString() ?: "0"
            )
        }
    }

    /**
     * Field keys must match exactly, including case; an unknown key returns the state unchanged
     * and raises no error.
     */
    fun update(field: String, value: String) {
        _uiState.update { state ->
            when (field) {
                "name" -> state.copy(name = value)
                "category" -> state.copy(category = value)
                "agentImage" -> state.copy(agentImage = value)
                "description" -> state.copy(description = value)
                "instructions" -> state.copy(instructions = value)
                "subscribeFee" -> state.copy(subscribeFee = value)
                "tokenName" -> state.copy(tokenName = value)
                "tokenSymbol" -> state.copy(tokenSymbol = value)
                "tokenChain" -> state.copy(tokenChain = value)
                "websiteUrl" -> state.copy(websiteUrl = value)
                "mediaLink" -> state.copy(mediaLink = value)
                "receiveWallet" -> state.copy(receiveWallet = value)
                else -> state
            }
        }
    }

    /** Validates the step 1 fields and advances to the token step. */
    fun nextStep(): Boolean {
        // One snapshot is read here, and both checks below use it.
        val s = _uiState.value
        if (
            s.name.isBlank() ||
            s.description.isBlank() ||
            s.instructions.isBlank() ||
            s.agentImage.isBlank()
        ) {
            _uiState.update { it.copy(errorMessage = "Fill all required fields and a valid receive wallet.") }
            return false
        }
        // This failure shares its message with the blank-field check, so the user sees the same
        // text whichever check failed.
        if (!EVMWalletCrypto.isValidAddress(s.receiveWallet)) {
            _uiState.update { it.copy(errorMessage = "Fill all required fields and a valid receive wallet.") }
            return false
        }
        // Moves step straight to 3 and clears any earlier error.
        _uiState.update { it.copy(step = 3, errorMessage = null) }
        return true
    }

    /**
     * Launch an agent to marketplace:
     * 1. Pay the ticker fee.
     * 2. Submit the agent for review with the payment tx hash.
     */
    fun submitLaunch(
        agentId: String,
        walletAddress: String,
        token: String,
        privateKeyHex: String?
    ) {
        val s = _uiState.value

        // Symbol length is counted after trimming, so " AB " counts as 2 and is rejected. Only the
        // token name and symbol are checked at this point.
        if (s.tokenSymbol.trim().length < 3 || s.tokenName.isBlank()) {
            _uiState.update { it.copy(errorMessage = "Enter token symbol (3+ chars) and name.") }
            return
        }
        viewModelScope.launch {
            // The fee is paid before submission. If submission throws, the hash is not kept in
            // state, because txHash is set only on success.
            _uiState.update { it.copy(isSubmitting = true, errorMessage = null) }
            try {
                // 1. Pay ticker fee — returns the tx hash
                val txHash = tickerPayment.payTickerFee(walletAddress, privateKeyHex)

                // 2. Submit for review with payment proof
                val body = JSONObject().apply {
                    put("paymentTxHash", txHash)
                    put("tokenName", s.tokenName.trim())
                    put("tokenSymbol", s.tokenSymbol.trim())
                    put("tokenChain", s.tokenChain)
                    put("websiteUrl", s.websiteUrl)
                    put("mediaLink", s.mediaLink)
                    // A fee text that is not a number, such as "" or "abc", is sent as 0.0.
                    put("subscribeFee", s.subscribeFee.toDoubleOrNull() ?: 0.0)
                    put("feeAddress", s.receiveWallet.trim())
                    put("name", s.name.trim())
                    put("agentImage", s.agentImage.trim())
                    put("description", s.description.trim())
                    put("instructions", s.instructions.trim())
                    put("category", s.category.trim())
                    // The tool list is always sent empty.
                    put("toolNames", JSONArray())
                }.toString()

                // An exception from the payment or from this call skips the success update and
                // goes to the catch block.
                builderApi.submitAgentForReview(agentId, body, token)

                _uiState.update { it.copy(isSubmitting = false, success = true, txHash = txHash) }
            } catch (e: Exception) {
                // A message containing "reject" or "denied", in any case, becomes "Transaction
                // cancelled". Any other exception shows its own message, or an empty string if it
                // has none.
                _uiState.update {
                    it.copy(
                        isSubmitting = false,
                        errorMessage = if (e.message?.contains("reject", ignoreCase = true) == true ||
                                    e.message?.contains("denied", ignoreCase = true) == true)
                            "Transaction cancelled"
                        else e.message ?: ""
                    )
                }
            }
        }
    }

    /**
     * Clears only the error; step, form input and submission flags stay as they are.
     */
    fun clearError() = _uiState.update { it.copy(errorMessage = null) }
}
