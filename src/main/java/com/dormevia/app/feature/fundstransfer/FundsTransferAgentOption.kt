/*
 * Value holding an agent id and a name, with equality based on both fields.
 */
package com.dormevia.app.feature.fundstransfer

data class FundsTransferAgentOption(
    val agentId: String,
    val name: String,
)
