/*
 * Pairs a thread id with an agent id, visible only inside this module.
 */
package com.dormevia.app.core.network

internal data class ThreadRecord(val threadId: String, val agentId: String)
