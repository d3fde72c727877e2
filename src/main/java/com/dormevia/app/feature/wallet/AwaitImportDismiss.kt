/*
 * Suspending wrapper that passes onBack straight to the view model's awaitDismissAfterImport.
 */
package com.dormevia.app.feature.wallet

internal suspend fun awaitImportDismiss(
    viewModel: WalletViewModel,
    onBack: () -> Unit,
) {
    viewModel.awaitDismissAfterImport(onBack)
}
