/*
 * Calls the wallet API's community, referral and invite-code endpoints through the injected
 * HttpClient, one shared instance per injector. The five read methods all work the same way: they
 * fetch a JSON string, try to decode it as an enveloped response, and decode the bare body if that
 * gives null. Token-bearing calls pass the caller's token straight through. joinCommunity sends
 * node license ids and returns nothing.
 */
package com.dormevia.app.core.network

import com.dormevia.app.core.config.AppConfig
import javax.inject.Inject
import javax.inject.Singleton
import org.json.JSONArray

@Singleton
class NodeCommunityApi @Inject constructor(private val http: HttpClient) {
    suspend fun communitiesByAddress(address: String): CommunitiesByAddressDto? {
        val json = http.get(AppConfig.walletAPI, "/wallets/get_communities_by_address/", mapOf("address" to address))
        // The elvis fallback lets the endpoint answer either wrapped in an envelope or as a plain
        // DTO.
        return http.decodeEnvelope<CommunitiesByAddressDto>(json) ?: http.decode(json)
    }

    /** Global community ranking — GET /wallets/get_communities_ranking/?top=N */
    suspend fun communityRankings(top: Int = 10): CommunityRankingsDto? {
        // The default gives top=10, sent as the string "10" because query values are strings.
        val json = http.get(AppConfig.walletAPI, "/wallets/get_communities_ranking/", mapOf("top" to top.toString()))
        return http.decodeEnvelope<CommunityRankingsDto>(json) ?: http.decode(json)
    }

    /** Referrer node tekshiruvi — wallet_address orqali. */
    suspend fun commonNodeRefUrl(address: String): CommonNodeRefDto? {
        val json = http.get(AppConfig.walletAPI, "/wallets/validate_referrer/", mapOf("wallet_address" to address))
        return http.decodeEnvelope<CommonNodeRefDto>(json) ?: http.decode(json)
    }

    /** Joriy foydalanuvchining taklif kodini olish. */
    suspend fun checkInviteCode(token: String): InviteCodeDto? {
        // Only the token is sent here, with no query parameters.
        val json = http.get(AppConfig.walletAPI, "/wallets/check_invite_code/", token = token)
        return http.decodeEnvelope<InviteCodeDto>(json) ?: http.decode(json)
    }

    /** Joriy foydalanuvchi uchun yangi taklif kodini yaratish. */
    suspend fun generateInviteCode(token: String): InviteCodeDto? {
        // Unlike get, post takes one full URL built here, and the request body is an empty JSON
        // object.
        val json = http.post("${AppConfig.walletAPI}/wallets/participate_check/", "{}", token = token)
        return http.decodeEnvelope<InviteCodeDto>(json) ?: http.decode(json)
    }

    /**
     * Joriy foydalanuvchini tanlangan community'ga qo'shish.
     * POST /wallets/nodes/join-community/?community_address={leader}
     * Body — join etiladigan node license_id lari massivi.
     */
    suspend fun joinCommunity(leader: String, licenseIds: List<String>, token: String) {
        // JSONArray turns ["7","9"] into the body ["7","9"], and an empty list into [].
        val body = JSONArray(licenseIds).toString()
        // Whatever the server returns is dropped, so callers learn nothing from the response body.
        http.post(
            "${AppConfig.walletAPI}/wallets/nodes/join-community/?community_address=$leader",
            body,
            token = token,
        )
    }
}
