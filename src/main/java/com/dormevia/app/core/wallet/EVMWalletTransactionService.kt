/*
 * Sends contract calls from an EVM address and waits for them to be mined. sendContractTransaction
 * signs locally when a private key is passed; otherwise resolveBackend picks a WalletConnect or
 * MetaMask session to sign and broadcast. Each signing path pads and clamps the gas estimate the
 * same way, then waits on rpc.waitForTransactionReceipt and returns the receipt hash or throws on
 * revert. hasSufficientAllowance is a separate read-only check of a token allowance against a wei
 * amount given as a string.
 */
package com.dormevia.app.core.wallet

import java.io.IOException
import java.math.BigInteger

import javax.inject.Inject
import javax.inject.Singleton

import org.json.JSONException
import org.web3j.crypto.Credentials
import org.web3j.crypto.RawTransaction
import org.web3j.crypto.TransactionEncoder
import org.web3j.utils.Numeric

@Singleton
class EVMWalletTransactionService @Inject constructor(
    private val rpc: EVMRPCClient,
    private val walletStorage: SecureWalletStorage,
    private val walletConnect: WalletConnectManager,
    private val signingSession: WalletSigningSession,
) {

    /**
     * Checks run in a fixed order, so an address held in local storage resolves to LOCAL even if a
     * WalletConnect or MetaMask session also claims it. The live WalletConnect address is compared
     * case-insensitively, because hex addresses may differ only in checksum casing.
     */
    suspend fun resolveBackend(address: String): WalletBackend {
        if (walletStorage.getWalletByAddress(address) != null) return WalletBackend.LOCAL
        val connected = walletConnect.connectedAddress
        if (connected != null && connected.equals(address, ignoreCase = true)) {
            return WalletBackend.WALLET_CONNECT
        }
        if (signingSession.isWalletConnectAddress(address)) return WalletBackend.WALLET_CONNECT
        if (signingSession.isMetaMaskAddress(address)) return WalletBackend.METAMASK
        return WalletBackend.NONE
    }

    suspend fun hasSufficientAllowance(
        chainId: Int,
        token: String,
        owner: String,
        spender: String,
        requiredWei: String,
    ): Boolean {
        // True when the allowance is equal to or greater than the required amount, so an exact
        // allowance passes.
        val allowance = rpc.allowance(chainId, token, owner, spender)
        return allowance >= EVMUtils.parseWei(requiredWei)
    }

    /**
     * @param privateKeyHex when non-blank, sign locally with this key.
     */
    @Throws(IOException::class, JSONException::class)
    suspend fun sendContractTransaction(
        from: String,
        chainId: Int,
        contractAddress: String,
        data: String,
        valueWei: BigInteger = BigInteger.ZERO,
        privateKeyHex: String? = null,
    ): String {
        val to = contractAddress
        val txHash =
            if (!privateKeyHex.isNullOrBlank()) {
                sendLocal(from, chainId, to, data, valueWei, privateKeyHex)
            } else {
                when (resolveBackend(from)) {
                    // A stored local wallet cannot sign here without its key, so LOCAL fails
                    // unless the caller passed privateKeyHex.
                    WalletBackend.LOCAL -> {
                        error(
                            "No signing wallet for $from. Unlock your local wallet or connect WalletConnect.",
                        )
                    }
                    WalletBackend.WALLET_CONNECT -> {
                        // Adds 30% to the estimate and clamps it to 500,000 through 3,000,000. For
                        // example, an estimate of 100,000 becomes 130,000 and is raised to
                        // 500,000, while 2,500,000 becomes 3,250,000 and is capped at 3,000,000.
                        val gasLimit =
                            rpc
                                .ethEstimateGas(chainId, from, to, data, valueWei)
                                .multiply(BigInteger.valueOf(130))
                                .divide(BigInteger.valueOf(100))
                                .max(BigInteger.valueOf(500_000L))
                                .min(BigInteger.valueOf(3_000_000L))
                        walletConnect.sendTransaction(
                            from = from,
                            chainId = chainId,
                            to = to,
                            data = data,
                            valueWei = valueWei,
                            gasLimit = gasLimit,
                        )
                    }
                    WalletBackend.METAMASK -> {
                        val gasLimit =
                            rpc
                                .ethEstimateGas(chainId, from, to, data, valueWei)
                                .multiply(BigInteger.valueOf(130))
                                .divide(BigInteger.valueOf(100))
                                .max(BigInteger.valueOf(500_000L))
                                .min(BigInteger.valueOf(3_000_000L))
                        MetaMaskConnectService.sendTransaction(
                            fromAddress = from,
                            chainId = chainId,
                            to = to,
                            data = data,
                            valueWei = valueWei,
                            gasLimit = gasLimit,
                        )
                    }
                    WalletBackend.NONE -> {
                        error(
                            "No signing wallet for $from. Unlock your local wallet or connect WalletConnect.",
                        )
                    }
                }
            }

        // Blocks until the transaction is mined, so the hash returned here always belongs to a
        // successful receipt, not just a broadcast.
        val receipt = rpc.waitForTransactionReceipt(chainId, txHash)
        if (!receipt.success) {
            throw IOException("Transaction reverted: ${receipt.transactionHash}")
        }
        return receipt.transactionHash
    }

    @Throws(IOException::class)
    private suspend fun sendLocal(
        from: String,
        chainId: Int,
        to: String,
        data: String,
        valueWei: BigInteger,
        privateKeyHex: String,
    ): String {
        // The key is normalized and given a single 0x prefix before Credentials parses it.
        val credentials = Credentials.create("0x${EVMWalletCrypto.normalizePrivateKeyHex(privateKeyHex)}")
        val signerAddress = credentials.address
        // Refuses to sign when the key's address differs from from, and the error message shows
        // only the first 10 characters of the address.
        if (!signerAddress.equals(from, ignoreCase = true)) {
            error(
                "No signing wallet for ${from.take(10)}…. Connect the same wallet used at login.",
            )
        }

        // The nonce is the signer's current transaction count, so a pending transaction sent
        // elsewhere at the same moment could collide.
        val nonce = rpc.ethGetTransactionCount(chainId, signerAddress)
        val gasPrice = rpc.ethGasPrice(chainId)
        val gasEstimate = rpc.ethEstimateGas(chainId, signerAddress, to, data, valueWei)
        val gasLimit =
            gasEstimate
                .multiply(BigInteger.valueOf(130))
                .divide(BigInteger.valueOf(100))
                .max(BigInteger.valueOf(500_000L))
                .min(BigInteger.valueOf(3_000_000L))

        // Builds a legacy gas-price transaction, and data is rewritten to carry exactly one 0x
        // prefix whether or not the caller included one.
        val rawTx = RawTransaction.createTransaction(
            nonce,
            gasPrice,
            gasLimit,
            to,
            valueWei,
            "0x${data.removePrefix("0x")}",
        )
        // Passing chainId signs the transaction with EIP-155, binding it to this chain so it
        // cannot be replayed elsewhere.
        val signed = TransactionEncoder.signMessage(rawTx, chainId.toLong(), credentials)
        val signedHex = Numeric.toHexString(signed)
        // Returns the hash reported by the node, which sendContractTransaction then waits on.
        return rpc.ethSendRawTransaction(chainId, signedHex)
    }
}
