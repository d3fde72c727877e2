/*
 * A Hilt-injected holder that keeps the wallet signer and transaction service that composables use
 * to build a PrivateKeyResolver.
 */
package com.dormevia.app.ui.util

import androidx.lifecycle.ViewModel

import com.dormevia.app.core.wallet.EVMWalletTransactionService
import com.dormevia.app.core.wallet.LocalWalletSigner

import dagger.hilt.android.lifecycle.HiltViewModel

import javax.inject.Inject

@HiltViewModel
class PrivateKeyViewModel @Inject constructor(
    val signer: LocalWalletSigner,
    val txService: EVMWalletTransactionService,
) : ViewModel()
