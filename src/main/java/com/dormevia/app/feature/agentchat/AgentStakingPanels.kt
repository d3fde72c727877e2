/*
 * Shows a USDT staking and unstaking tool card for an agent wallet and connects its form to
 * USDTStakingViewModel. The view model loads data for the wallet address, and the form reads its
 * lifecycle-aware state. On submit, the panel resolves a transaction context for the address and
 * passes its private key hex to the view model. It then waits until loading ends before deciding
 * whether to notify the parent.
 */
package com.dormevia.app.feature.agentchat

import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.dormevia.app.ui.util.PrivateKeyResolver
import com.dormevia.app.ui.util.WalletTransactionContext
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

/**
 * USDT 质押 / 解押助手操作面板。
 *
 * 复用 [USDTStakingViewModel] 与 [USDTStakingForm]。提交成功后通过 [onFundingSuccess] 把 toast message 冒泡给父级，
 * 并在提供时调用 [onInvestmentRecordsRefresh] 刷新记录。
 */
@Composable
fun USDTStakingPanel(
    agentWalletAddress: String?,
    pkResolver: PrivateKeyResolver,
    onFundingSuccess: ((String) -> Unit)? = null,
    onInvestmentRecordsRefresh: (() -> Unit)? = null,
    viewModel: USDTStakingViewModel = hiltViewModel(),
) {
    // Bound to this composition, so leaving the screen cancels the post-submit wait and skips the
    // callbacks, while submit itself keeps running in viewModelScope.
    val scope = rememberCoroutineScope()
    val state by viewModel.state.collectAsStateWithLifecycle()
    val amountFocused = remember { mutableStateOf(false) }
    // Keyed on the address, so load runs again whenever it changes, including a change to null.
    LaunchedEffect(agentWalletAddress) { viewModel.load(agentWalletAddress) }

    AgentToolShellCard(
        title = "USDT 质押 / 解押",
        subtitle = "通过本助手发起的解押不会立即生效。\n解押将自动保存为待生效任务，并按链上规则于次日自动执行。",
    ) {
        USDTStakingForm(
            viewModel = viewModel,
            state = state,
            amountFocusedState = amountFocused,
            cardShape = MaterialTheme.shapes.medium,
            onToggleTxConfirm = viewModel::toggleTxConfirm,
            onSubmit = {
                scope.launch {
                    // A null context leads to submit receiving null instead of a key.
                    val ctx: WalletTransactionContext? = pkResolver.resolveTransaction(agentWalletAddress)
                    viewModel.submit(ctx?.privateKeyHex)
                    // submit runs in viewModelScope: waits for it to finish, then reads the flow's
                    // current value rather than the collected `state`.
                    viewModel.state.first { !it.isLoading }
                    val toast = viewModel.state.value.toastMessage
                    // 仅在提交成功且非错误提示时通知父级
                    if (toast != null && !viewModel.state.value.toastIsError && viewModel.state.value.didSucceed) {
                        onFundingSuccess?.invoke(toast)
                        // Records refresh only in the same success case, after the toast is
                        // delivered.
                        onInvestmentRecordsRefresh?.invoke()
                    }
                }
            },
            onOpenRecords = { },
        )
    }
}
