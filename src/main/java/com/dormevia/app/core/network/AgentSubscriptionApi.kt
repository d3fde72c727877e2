/*
 * Wraps the wallet service's agent subscription endpoints: quoting a token price, creating a
 * signed payment intent, and reading the caller's subscription status. Each call builds its URL
 * from AppConfig.walletAPI, sends it through the shared HttpClient, and decodes the reply into one
 * of the nested response classes, which carry Moshi adapters. The quote call sends no token, while
 * the intent and status calls pass one.
 */
package com.dormevia.app.core.network

import com.dormevia.app.core.config.AppConfig
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class AgentSubscriptionApi @Inject constructor(
  private val http: HttpClient,
) {
  /**
   * Amounts stay strings, so large wei values pass through without numeric conversion; only
   * chainId, tokenAddress and amountTokenWei lack defaults.
   */
  @JsonClass(generateAdapter = true)
  data class QuoteResponse(
    val chainId: Int,
    val tokenAddress: String,
    val tokenSymbol: String? = null,
    val tokenDecimals: Int? = null,
    val amountToken: String? = null,
    val amountTokenWei: String,
    val quoteExpireAt: String? = null,
    val metadata: QuoteMetadata? = null,
  ) {
    @JsonClass(generateAdapter = true)
    data class QuoteMetadata(
      val platformFeeAmountToken: String? = null,
      val sellerAmountToken: String? = null,
    )
  }

  @JsonClass(generateAdapter = true)
  data class IntentResponse(
    val id: String,
    val contractAddress: String,
    val tokenAddress: String,
    val grossAmountTokenWei: String,
    val sellerWallet: String,
    val feeBps: Int,
    val deadline: Int,
    val signature: String,
  )

  /**
   * Every field is nullable with a default, so replies that use different field sets all map here;
   * only service_sync_status is named in snake_case.
   */
  @JsonClass(generateAdapter = true)
  data class SubscriptionStatus(
    val agentId: String? = null,
    val hasAccess: Boolean? = null,
    val subscriptionStatus: String? = null,
    @Json(name = "service_sync_status") val serviceSyncStatus: String? = null,
    val hasActiveSubscription: Boolean? = null,
    val canUse: Boolean? = null,
    val status: String? = null,
  ) {
    // Any of the access flags, a successful sync or an "active" status counts as active.
    val isActive: Boolean
      get() =
        hasAccess == true ||
          hasActiveSubscription == true ||
          canUse == true ||
          serviceSyncStatus == "success" ||
          (subscriptionStatus ?: status).orEmpty().equals("active", ignoreCase = true)
  }

  suspend fun queryQuote(
    agentId: String,
    chainId: Int,
    tokenAddress: String,
    tokenSymbol: String,
  ): QuoteResponse? {
    // chainId is written as a bare JSON number and the other values as quoted strings, with
    // productType fixed to agent_subscription.
    val json =
      http.post(
        "${AppConfig.walletAPI}/payment/web3/erc20-payment-quote/",
        """{"productType":"agent_subscription","agentId":"$agentId","chainId":$chainId,"tokenAddress":"$tokenAddress","tokenSymbol":"$tokenSymbol"}""",
      )
    return http.decode(QuoteResponse::class.java, json)
  }

  suspend fun createIntent(
    agentId: String,
    chainId: Int,
    tokenAddress: String,
    tokenSymbol: String,
    wallet: String,
    token: String,
  ): IntentResponse? {
    // Sends the quote's fields without productType, plus walletAddress, and passes the token as
    // the third argument.
    val json =
      http.post(
        "${AppConfig.walletAPI}/payment/web3/agent-subscription/create-payment-intent/",
        """{"agentId":"$agentId","chainId":$chainId,"tokenAddress":"$tokenAddress","tokenSymbol":"$tokenSymbol","walletAddress":"$wallet"}""",
        token,
      )
    return http.decode(IntentResponse::class.java, json)
  }

  suspend fun subscriptionStatus(
    agentId: String,
    token: String,
  ): SubscriptionStatus {
    val json =
      http.get(
        AppConfig.walletAPI,
        "/wallets/ai-agent/subscriptions/$agentId/me/",
        token = token,
      )
    // Tries the enveloped form first; on null it decodes the raw body, so both wrapped and bare
    // replies are read.
    return http.decodeEnvelope(SubscriptionStatus::class.java, json)
      ?: http.decode(SubscriptionStatus::class.java, json)
  }
}
