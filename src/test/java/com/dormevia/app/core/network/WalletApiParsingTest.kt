/*
 * Checks WalletApi's JSON parsing with an OkHttp client whose interceptor returns one fixed 200
 * JSON body. The agent-list case feeds ids as numbers or strings, numbers as quoted strings with
 * thousands commas, booleans as strings or 0/1, blank strings and a non-object entry. The
 * allocation case checks fallback keys, derived shares and a FAILED status.
 */
package com.dormevia.app.core.network

import kotlinx.coroutines.runBlocking
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Protocol
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class WalletApiParsingTest {
    /**
     * Every call on the returned WalletApi gets the same body, whatever its URL or method.
     */
    private fun apiAnswering(body: String): WalletApi {
        val client = OkHttpClient.Builder().addInterceptor { chain ->
            Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1).code(200).message("OK")
                .body(body.toResponseBody("application/json".toMediaType())).build()
        }.build()
        return WalletApi(HttpClient(client))
    }

    @Test
    fun agentListReadsStringsNumbersAndMissingKeysFlexibly() = runBlocking {
        // The entry without an id and the bare string are dropped, leaving two agents; the second
        // uses the camelCase agentId key.
        val agents = apiAnswering(
            """{"data":[
              {"agent_id":42,"name":"  ","apy":"1,234.5","tx_count":"12","total_users":3.9,"is_active":"1",
               "tvl":1500,"subscribe_fee":null,"paywall":{"has_access":0,"access_mode":"free"}},
              {"agentId":"b","sub_name":" ","subName":"Sub","is_active":"yes","rank":"1.0","tvl":"  "},
              {"name":"no id"},
              "not an object"
            ]}"""
        ).fetchExploreStatistics("token")

        assertEquals(listOf("42", "b"), agents.map { it.agentId })
        val first = agents[0]
        // A blank name falls back to the agent id.
        assertEquals("42", first.name)
        assertEquals(1234.5, first.apy!!, 0.0)
        assertEquals(12, first.txCount)
        // 3.9 total users becomes 3, truncated rather than rounded.
        assertEquals(3, first.totalUsers)
        assertEquals(true, first.isActive)
        assertEquals("1500", first.tvl)
        assertNull(first.subscribeFee)
        assertNull(first.category)
        // has_access 0 reads as false.
        assertEquals(false, first.paywall?.hasAccess)
        assertEquals("free", first.paywall?.accessMode)
        val second = agents[1]
        assertEquals("Sub", second.subName)
        // is_active "yes" does not read as true, while "1" does.
        assertEquals(false, second.isActive)
        assertNull(second.rank)
        assertNull(second.tvl)
        // A bare array, without the data envelope, is read as the list too.
        assertEquals(listOf("a"), apiAnswering("""[{"agent_id":"a"}]""").fetchExploreStatistics("token").map { it.agentId })
    }

    @Test
    fun defiAllocationFallsBackToFlatKeysAndComputesShares() = runBlocking {
        val assets = apiAnswering(
            """{"data":{"walletAllocation":{"token":{"value":"300"},"defi":{"value":0}},"total_defi_value":"1,00"}}"""
        ).fetchDefiWalletAssets("0xABC", "token")
        // The tokens value 300 comes from walletAllocation. The defi value there is 0, so
        // total_defi_value "1,00" is used, read as 100 with the comma dropped. That gives a total
        // of 400, with shares 300/400 = 75% and 100/400 = 25%.
        assertEquals(400.0, assets.totalWalletValue, 0.0)
        assertEquals(300.0, assets.tokensValue, 0.0)
        assertEquals(100.0, assets.defiValue, 0.0)
        assertEquals(75.0, assets.tokensPercentage, 0.0)
        assertEquals(25.0, assets.defiPercentage, 0.0)

        val failed = apiAnswering("""{"status":"FAILED","data":{"totalWalletValue":9}}""")
            .fetchDefiWalletAssets("0xABC", "token")
        // A FAILED status yields the empty assets value, even though data holds a
        // totalWalletValue.
        assertEquals(WalletApi.DefiWalletAssets.empty, failed)
    }
}
