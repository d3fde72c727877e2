// Stand-in for the wallet-connection SDK's chain-specific request/result models (com.valtatix.sign), which
// no registry serves: the types the hand-written Moshi adapters beside them build and read.
package com.valtatix.sign.engine.model.tvf

import com.squareup.moshi.JsonClass

class CAIP345

object SignAndExecute {
    @JsonClass(generateAdapter = true)
    data class CoinBalanceChange(val owner: String?, val coin_type: String?, val amount: Long?)

    @JsonClass(generateAdapter = true)
    data class GasUsed(val computation_cost: Long?, val storage_cost: Long?, val storage_rebate: Long?)

    @JsonClass(generateAdapter = true)
    data class ObjectChange(val type: String?, val object_id: String?, val owner: String?, val version: Long?)

    @JsonClass(generateAdapter = true)
    data class Status(val status: String?)
}

object SignTransaction {
    @JsonClass(generateAdapter = true)
    data class SignatureResult(val signature: String?, val transactionBytes: String)
}

@JsonClass(generateAdapter = true)
data class SolanaSignAndSendTransactionResult(val signature: String)

object XRPLSignTransactionFor {
    @JsonClass(generateAdapter = true)
    data class Signer(val account: String?, val signingPubKey: String?, val txnSignature: String?)
}

object XRPLSignTransaction {
    @JsonClass(generateAdapter = true)
    data class TakerPays(val currency: String?, val issuer: String?, val value: String?)
}
