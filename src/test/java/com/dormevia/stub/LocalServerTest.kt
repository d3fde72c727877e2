package com.dormevia.stub

import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.web3j.crypto.Credentials
import org.web3j.crypto.Sign
import org.web3j.utils.Numeric

/** The stand-in's rules over plain HTTP, as the app's requests reach it (rewritten, with X-Forwarded-Host). */
class LocalServerTest {
    private val server = LocalServer()
    private val base = server.start()
    private val http = OkHttpClient()
    private val wallet = Credentials.create("0x4c0883a69102937d6231471b5dbb6204fe5129617082792ae468d01a3f362318")

    @After fun stop() = server.stop()

    private fun call(method: String, path: String, body: String? = null, token: String? = null, host: String = "ses.company.example", type: String = "application/json"): Pair<Int, String> {
        val request = Request.Builder().url(base + path).header("X-Forwarded-Host", host)
            .method(method, body?.toRequestBody(type.toMediaType()))
        token?.let { request.header("Authorization", "Bearer $it") }
        return http.newCall(request.build()).execute().use { it.code to it.body!!.string() }
    }

    private fun ok(method: String, path: String, body: String? = null, token: String? = null, host: String = "ses.company.example"): JSONObject {
        val (code, text) = call(method, path, body, token, host)
        assertEquals(text, 200, code)
        return JSONObject(text)
    }

    /** Backend custom token, then Firebase's ID token, then the backend's sign-in: the ID token is the session. */
    private fun session(customToken: String): JSONObject {
        val fb = ok("POST", "/v1/accounts:signInWithCustomToken?key=k", """{"token":"$customToken","returnSecureToken":true}""", host = "identitytoolkit.googleapis.com")
        ok("POST", "/api/v1/auth/sign-in/", """{"token":"${fb.getString("idToken")}","user_type":"consumer","auto_signup":true}""")
        return fb
    }

    private fun walletSession(): JSONObject {
        val message = """{"address":"${wallet.address}","chain_id":56,"type":"signin"}"""
        val sig = Sign.signPrefixedMessage(message.toByteArray(), wallet.ecKeyPair).let { Numeric.toHexString(it.r + it.s + it.v) }
        val body = JSONObject().put("address", wallet.address).put("message", message).put("signature", sig)
        assertEquals(401, call("POST", "/api/v1/auth/mobile/web3/sign-in/", JSONObject(body.toString()).put("address", "0x" + "1".repeat(40)).toString()).first)
        return session(ok("POST", "/api/v1/auth/mobile/web3/sign-in/", body.toString()).getString("token"))
    }

    @Test
    fun walletSignInGivesASessionTheBackendAcceptsAndRefreshes() {
        val fb = walletSession()
        assertEquals(wallet.address, ok("GET", "/api/v1/wallets/consumer-v2/info/", token = fb.getString("idToken")).getJSONObject("data").getString("address"))
        assertEquals(401, call("GET", "/api/v1/wallets/consumer-v2/info/", token = "forged").first)

        val form = "grant_type=refresh_token&refresh_token=${fb.getString("refreshToken")}"
        val (code, text) = call("POST", "/v1/token?key=k", form, host = "securetoken.googleapis.com", type = "application/x-www-form-urlencoded")
        assertEquals(200, code)
        val renewed = JSONObject(text).getString("id_token")
        assertEquals(wallet.address, ok("GET", "/api/v1/wallets/consumer-v2/info", token = renewed).getJSONObject("data").getString("address"))
    }

    @Test
    fun emailSignInAndTransfersNeedTheMailedCode() {
        ok("POST", "/api/v1/auth/mobile/email/otp/", """{"email":"ana@example.org"}""")
        assertEquals(400, call("POST", "/api/v1/auth/mobile/email/otp/verify/", """{"email":"ana@example.org","otp":"000000"}""").first)
        val token = session(ok("POST", "/api/v1/auth/mobile/email/otp/verify/", """{"email":"ana@example.org","otp":"${server.mailTo("ana@example.org")}"}""").getString("token")).getString("idToken")
        assertEquals("ana@example.org", ok("GET", "/api/v1/wallets/consumer-v2/info/", token = token).getJSONObject("data").getString("email"))

        val transfer = """{"chain_id":56,"to_address":"0x${"2".repeat(40)}","amount":"1.5"}"""
        val session = ok("POST", "/api/v1/wallets/transfer/initiate/?user_type=consumer", transfer, token).getString("transfer_session_id")
        val verify = { otp: String? -> call("POST", "/api/v1/wallets/transfer/verify-and-execute/?user_type=consumer", """{"transfer_session_id":"$session","otp_code":"$otp"}""", token) }
        assertTrue(verify("000000").second.contains("Invalid verification code"))
        // The right code passes; the new custodial wallet holds nothing, so the chain check refuses it.
        assertTrue(verify(server.mailTo("ana@example.org")).second.contains("Insufficient balance"))
    }

    @Test
    fun favouritesWatchWalletsAndNotificationsAreReadBack() {
        val token = walletSession().getString("idToken")
        fun agents() = ok("GET", "/api/v1/wallets/ai-agent/user-agents/${wallet.address}", token = token).getJSONArray("data").let { a -> (0 until a.length()).map { a.getJSONObject(it).getString("agent_id") } }
        ok("POST", "/api/v1/wallets/ai-agent/favorite/add/", """{"agentId":"GasOptimizerAgent"}""", token)
        assertTrue("GasOptimizerAgent" in agents())
        ok("POST", "/api/v1/wallets/ai-agent/favorite/remove/", """{"agentId":"GasOptimizerAgent"}""", token)
        assertFalse("GasOptimizerAgent" in agents())

        val watched = "0x" + "3".repeat(40)
        fun addresses() = ok("GET", "/api/v1/wallets/consumer-v2/total-assets/?period=1d", token = token).getJSONObject("data").getJSONArray("addresses").toString()
        ok("POST", "/api/v1/wallets/consumer-v2/address/bind/", """{"new_address":"$watched","address_type":"evm"}""", token)
        assertTrue(addresses().contains(watched))
        ok("DELETE", "/api/v1/wallets/consumer-v2/address/unbind/", """{"target_address":"$watched"}""", token)
        assertFalse(addresses().contains(watched))

        fun unread() = ok("GET", "/api/v1/wallets/notifications/?limit=30", token = token).getJSONObject("data").getInt("unread_count")
        assertTrue(unread() > 0)
        ok("POST", "/api/v1/wallets/notifications/read-all/", "{}", token)
        assertEquals(0, unread())
    }

    @Test
    fun paidAgentsStayLockedAndFreeAgentsAnswerTheQuestion() {
        val token = walletSession().getString("idToken")
        val intent = """{"agentId":"PerpsTraderAgent","chainId":56,"tokenAddress":"0x55d398326f99059fF775485246999027B3197955","tokenSymbol":"USDT","walletAddress":"${wallet.address}"}"""
        ok("POST", "/api/v1/payment/web3/agent-subscription/create-payment-intent/", intent, token)
        val status = ok("GET", "/api/v1/wallets/ai-agent/subscriptions/PerpsTraderAgent/me/", token = token).getJSONObject("data")
        assertFalse(status.getBoolean("hasAccess") || status.getBoolean("is_active") || status.getString("service_sync_status") == "success")
        assertEquals(402, call("POST", "/api/v1/wallets/ai-agent/chat-stream/PerpsTraderAgent/", """{"message":"go long"}""", token).first)

        val (code, stream) = call("POST", "/api/v1/wallets/ai-agent/mastra/chat-stream/SavvyAgentV2/", """{"messages":[{"role":"user","content":"What is ETH doing?"}],"threadId":"t1"}""", token)
        assertEquals(200, code)
        val reply = stream.lines().filter { it.startsWith("0:") }.joinToString("") { JSONArray("[${it.substring(2)}]").getString(0) }
        assertTrue(reply, reply.contains("What is ETH doing?") && reply.contains("ETH trades at"))
        assertEquals(2, ok("GET", "/api/v1/wallets/ai-agent/mastra/messages/SavvyAgentV2/", token = token).getJSONArray("data").length())
    }

    @Test
    fun priceDataFollowsTheRequest() {
        val klines = JSONArray(call("GET", "/api/v3/klines?symbol=BLUAIUSDT&interval=15m&limit=7", host = "api.binance.com").second)
        assertEquals(7, klines.length())
        assertEquals(15 * 60_000L, klines.getJSONArray(1).getLong(0) - klines.getJSONArray(0).getLong(0))
        val alpha = ok("GET", "/bapi/defi/v1/public/alpha-trade/agg-klines?chainId=56&interval=1h&limit=3&tokenAddress=0xed9ae3def8d6f052971bb8b6d1975ff267cf9aad&dataType=aggregate", host = "www.binance.com")
        assertEquals("000000", alpha.getString("code"))
        assertEquals(3, alpha.getJSONObject("data").getJSONArray("klineInfos").length())
        val fng = ok("GET", "/fng/?limit=31&format=json", host = "api.alternative.me").getJSONArray("data")
        assertEquals(31, fng.length())
        assertTrue(fng.getJSONObject(30).getString("value").toInt() in 0..100)
    }

    @Test
    fun stakesNodeSignInsAndClaimsAreRecorded() {
        val token = walletSession().getString("idToken")
        ok("POST", "/api/v1/wallets/stake/?amount=250&duration_days=90", "{}", token)
        val records = ok("GET", "/api/v1/wallets/stake-records/?page=1&limit=100", token = token).getJSONObject("data").getJSONArray("stake_records")
        assertEquals("250.00", records.getJSONObject(0).getString("amount"))
        assertEquals(400, call("POST", "/api/v1/wallets/unstake-all-expired/", "{}", token).first)
        assertEquals(400, call("POST", "/api/v1/wallets/stake/?amount=250&duration_days=7", "{}", token).first)

        // The wallet owns no nodes, so it has nothing to sign in or claim.
        assertEquals(400, call("POST", "/api/v1/wallets/nodes/sign-in/", "{}", token).first)
        assertEquals(400, call("POST", "/api/v1/wallets/nodes/claim_reward/", """{"claim_amount":1.0,"period":"daily"}""", token).first)
        val nodes = ok("GET", "/api/v1/wallets/get_node_list/?wallet_address=0xefee17d6796fcab175bf58bbdf77413ac64657c9").getJSONObject("data").getJSONArray("nodes")
        assertEquals(3, nodes.length())
    }
}
