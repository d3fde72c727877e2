/*
 * Gives the app a single entry point to node data. Five suspend methods pass a wallet address
 * straight to NodeDataApi and return its result unchanged. getNodeLicenses reuses the
 * purchased-node call and reshapes its nodes into domain LicenseItem values.
 */
package com.dormevia.app.data.repository

import com.dormevia.app.core.network.NodeDataApi
import com.dormevia.app.domain.model.LicenseItem
import com.dormevia.app.domain.model.MasterNodeInfo
import com.dormevia.app.domain.model.NodeRewards
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class NodeRepository @Inject constructor(
    private val api: NodeDataApi
) {
    suspend fun getCommonNodeInfo(address: String) = api.getCommonNodeInfo(address)
    suspend fun getPurchasedNodeInfo(address: String) = api.getPurchasedNodeInfo(address)
    suspend fun getMasterNodeInfo(address: String) = api.getMasterNodeInfo(address)
    suspend fun getNodeRewards(address: String) = api.getNodeRewards(address)
    suspend fun getOperationStatus(address: String) = api.getOperationStatus(address)

    /**
     * A null response or null node list yields an empty list, and each entry without a licenseId
     * is dropped. A null nodeType becomes an empty string, and an isStaked of null or false both
     * map to false.
     */
    suspend fun getNodeLicenses(address: String): List<LicenseItem> =
        api.getPurchasedNodeInfo(address)?.nodes.orEmpty().mapNotNull { dto ->
            val id = dto.licenseId ?: return@mapNotNull null
            LicenseItem(
                licenseId = id,
                nodeType = dto.nodeType ?: "",
                isStaked = dto.isStaked == true,
                promoCode = dto.promoCode,
                tier = dto.tier
            )
        }
}
