/*
 * Calls the wallet profile backend's AI-agent endpoints over OkHttp to load chat history, find or
 * create a conversation thread for a wallet, and stream an agent reply. Agent ids go through
 * SavvyAgent.resolveMastraId except on the custom-stream paths, which use the raw id. Blocking
 * calls run on Dispatchers.IO. History and thread lookups turn non-success responses and parse
 * errors into empty lists, while streaming throws on a failed status. Responses are parsed with
 * org.json, and the parsers accept several key spellings and payload shapes.
 */
package com.dormevia.app.core.network

import com.dormevia.app.core.agents.SavvyAgent
import com.dormevia.app.core.config.AppConfig
import com.dormevia.app.core.fundstransfer.FundsTransferConfig
import java.io.BufferedReader
import java.io.InputStreamReader
import java.text.SimpleDateFormat
import java.time.Instant
import java.util.Locale
import java.util.UUID
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONArray
import org.json.JSONObject
import org.json.JSONTokener

@Singleton
class AgentChatApi @Inject constructor(
    private val client: OkHttpClient
) {
    /**
     * Shared media type for the JSON bodies built by submitThread and streamMessage.
     */
    private val jsonMedia = "application/json".toMediaType()

    /**
     * Custom-stream agents use the raw agentId in the path. All other agents are first resolved to
     * their Mastra id.
     */
    suspend fun fetchMessages(agentId: String, token: String, usesCustomStream: Boolean = false): List<ChatMessage> {
        if (usesCustomStream) {
            val url = "${AppConfig.walletProfileAPI}/wallets/ai-agent/messages/$agentId/"
            return fetchMessagesFromPath(url, token)
        }

        val mastraId = SavvyAgent.resolveMastraId(agentId)
        // Official trading agents get an empty history without any request being made.
        if (FundsTransferConfig.isOfficialTradingAgent(mastraId)) {
            return emptyList()
        }
        val url = "${AppConfig.walletProfileAPI}/wallets/ai-agent/mastra/messages/$mastraId/"
        return fetchMessagesFromPath(url, token)
    }

    /**
     * Registers a thread id for an agent and wallet, sending the resolved id as agent_id. No
     * Authorization header is sent, and the response is only closed, so the caller receives
     * nothing back.
     */
    suspend fun submitThread(threadId: String, agentId: String, address: String) {
        val mastraId = SavvyAgent.resolveMastraId(agentId)
        val payload = JSONObject()
            .put("thread_id", threadId)
            .put("agent_id", mastraId)
            .put("address", address)
            .toString()
        val request = Request.Builder()
            .url("${AppConfig.walletProfileAPI}/wallets/ai-agent/submit/")
            .post(payload.toRequestBody(jsonMedia))
            .header("Content-Type", "application/json")
            .build()
        withContext(Dispatchers.IO) {
            client.newCall(request).execute().use { }
        }
    }

    suspend fun resolveThreadId(agentId: String, walletAddress: String, token: String): String {
        // Both this id and each record's agentId are resolved, trimmed and lowercased, so a record
        // whose agent id differs only in case or surrounding spaces still matches.
        val mastraId = SavvyAgent.resolveMastraId(agentId).trim().lowercase()
        // The first matching record wins. A blank threadId counts as no match.
        val existingThreadId = fetchThreadRecords(walletAddress, token)
            .firstOrNull { SavvyAgent.resolveMastraId(it.agentId).trim().lowercase() == mastraId }
            ?.threadId
            ?.takeIf { it.isNotBlank() }

        if (existingThreadId != null) return existingThreadId

        // When no usable thread exists, a random UUID is registered through submitThread and then
        // returned to the caller.
        val newThreadId = UUID.randomUUID().toString()
        submitThread(newThreadId, agentId, walletAddress)
        return newThreadId
    }

    private suspend fun fetchThreadRecords(walletAddress: String, token: String): List<ThreadRecord> {
        val url = "${AppConfig.walletProfileAPI}/wallets/ai-agent/records/$walletAddress/"
        val request = Request.Builder()
            .url(url)
            .header("Authorization", "Bearer $token")
            .get()
            .build()
        return withContext(Dispatchers.IO) {
            client.newCall(request).execute().use { response ->
                if (!response.isSuccessful) return@withContext emptyList()
                parseThreadRecords(response.body?.string().orEmpty())
            }
        }
    }

    /**
     * Expects an object with a "data" array. camelCase keys are preferred over snake_case ones,
     * entries missing either id are dropped, and malformed JSON gives an empty list.
     */
    private fun parseThreadRecords(json: String): List<ThreadRecord> {
        return try {
            val data = JSONObject(json).optJSONArray("data") ?: return emptyList()
            (0 until data.length()).mapNotNull { index ->
                val item = data.optJSONObject(index) ?: return@mapNotNull null
                val threadId = item.optString("threadId").takeIf { it.isNotBlank() }
                    ?: item.optString("thread_id").takeIf { it.isNotBlank() }
                val agentId = item.optString("agentId").takeIf { it.isNotBlank() }
                    ?: item.optString("agent_id").takeIf { it.isNotBlank() }
                if (threadId == null || agentId == null) null else ThreadRecord(threadId, agentId)
            }
        } catch (_: Exception) {
            emptyList()
        }
    }

    private suspend fun fetchMessagesFromPath(url: String, token: String): List<ChatMessage> {
        val request = Request.Builder()
            .url(url)
            .header("Authorization", "Bearer $token")
            .get()
            .build()
        return withContext(Dispatchers.IO) {
            client.newCall(request).execute().use { response ->
                val json = response.body?.string().orEmpty()
                if (!response.isSuccessful) return@withContext emptyList()
                parseMessages(json)
            }
        }
    }

    /**
     * Returns a cold flow: each collection sends a new POST, and flowOn moves the blocking call
     * and the line reads onto Dispatchers.IO.
     */
    fun streamMessage(
        agentId: String,
        userText: String,
        threadId: String,
        token: String,
        walletAddress: String? = null,
        usesCustomStream: Boolean = false,
        maxSteps: Int? = null,
    ): Flow<String> = flow {
        val mastraId = SavvyAgent.resolveMastraId(agentId)
        val url = if (usesCustomStream) {
            "${AppConfig.walletProfileAPI}/wallets/ai-agent/chat-stream/$agentId/"
        } else {
            "${AppConfig.walletProfileAPI}/wallets/ai-agent/mastra/chat-stream/$mastraId/"
        }

        // The custom endpoint takes only the message text. The Mastra endpoint takes a one-item
        // messages array, sets runId and resourceId both to the resolved id, and adds the threadId
        // and an empty runtimeContext.
        val payload = if (usesCustomStream) {
            JSONObject().put("message", userText).toString()
        } else {
            JSONObject()
                .put(
                    "messages",
                    JSONArray().put(
                        JSONObject().put("role", "user").put("content", userText)
                    )
                )
                .put("runId", mastraId)
                .put("resourceId", mastraId)
                .put("threadId", threadId)
                .put("runtimeContext", JSONObject())
                .apply {
                    // Optional fields are left out of the body when null rather than sent as JSON
                    // null.
                    if (walletAddress != null) {
                        put("wallet", JSONObject().put("address", walletAddress))
                    }
                    if (maxSteps != null) {
                        put("maxSteps", maxSteps)
                    }
                }
                .toString()
        }

        val request = Request.Builder()
            .url(url)
            .post(payload.toRequestBody(jsonMedia))
            .header("Authorization", "Bearer $token")
            .header("Content-Type", "application/json")
            .build()

        client.newCall(request).execute().use { response ->
            when {
                // 402 is checked before the generic failure so collectors can tell a paywall apart
                // from other errors.
                response.code == 402 -> throw PaywallException()
                !response.isSuccessful -> throw IllegalStateException("Chat stream failed: ${response.code}")
            }

            // The body is read line by line until end of stream. Each non-blank trimmed line is
            // parsed, and only lines that yield text are emitted.
            val reader = BufferedReader(InputStreamReader(response.body?.byteStream()))
            while (true) {
                val line = reader.readLine() ?: break
                if (line.trim().isNotEmpty()) {
                    parseStreamLine(line.trim())?.let { emit(it) }
                }
            }
        }
    }.flowOn(Dispatchers.IO)

    /**
     * Handles two line formats: SSE lines starting with "data:", and two-character-prefixed lines.
     * Only the "0:" prefix yields text, so a line such as 0:"Hi" emits Hi and lines with other
     * prefixes are dropped.
     */
    private fun parseStreamLine(line: String): String? {
        if (line.startsWith("data:")) {
            val data = line.removePrefix("data:").trim()
            // Empty data and the [DONE] terminator produce nothing.
            if (data.isEmpty() || data == "[DONE]") return null
            return parseSSEChunk(data)
        }
        if (line.length < 2) return null
        val prefix = line.substring(0, 2)
        val data = line.substring(2)
        return when (prefix) {
            "0:" -> parseStreamToken(data)
            else -> null
        }
    }

    private fun parseStreamToken(data: String): String {
        return try {
            val trimmed = data.trim()
            // A quoted token is decoded as a JSON string, which unescapes sequences such as \n.
            // Unquoted text passes through as it is.
            if (trimmed.startsWith("\"")) {
                JSONTokener(trimmed).nextValue().toString()
            } else {
                trimmed
            }
        } catch (_: Exception) {
            // If decoding fails, the untrimmed data is returned.
            data
        }
    }

    /**
     * Checks the keys in order: text, then content, then delta.content, then message. A chunk that
     * is not JSON is returned raw, so plain-text SSE data still reaches the flow.
     */
    private fun parseSSEChunk(json: String): String {
        return try {
            val obj = JSONObject(json)
            when {
                obj.has("text") -> obj.optString("text")
                obj.has("content") -> obj.optString("content")
                obj.has("delta") -> obj.optJSONObject("delta")?.optString("content") ?: ""
                else -> obj.optString("message", "")
            }
        } catch (_: Exception) {
            json
        }
    }

    private fun parseMessages(json: String): List<ChatMessage> {
        return try {
            val root = JSONObject(json)
            // The message array may sit under data, under data.messages, or under a top-level
            // messages key. Any other shape gives an empty list.
            val array = when {
                root.opt("data") is JSONArray -> root.optJSONArray("data")
                root.opt("data") is JSONObject -> (root.opt("data") as JSONObject).optJSONArray("messages")
                else -> null
            } ?: root.optJSONArray("messages") ?: return emptyList()

            (0 until array.length()).mapNotNull { i ->
                val item = array.optJSONObject(i) ?: return@mapNotNull null
                // Items without a role are skipped.
                val role = item.optString("role").takeIf { it.isNotBlank() } ?: return@mapNotNull null
                val content = stringifyContent(item.opt("content"))
                // A missing id is filled from the index and role, so the fourth item with role
                // user becomes history-3-user.
                ChatMessage(
                    id = item.optString("id").takeIf { it.isNotBlank() } ?: "history-$i-$role",
                    role = role,
                    content = content,
                    timestampMs = parseMessageTimestampMs(item)
                )
            }
        } catch (_: Exception) {
            emptyList()
        }
    }

    /**
     * The first key in list order whose value parses is used. A key whose value does not parse
     * falls through to the next one.
     */
    private fun parseMessageTimestampMs(item: JSONObject): Long? {
        val keys = listOf("createdAt", "created_at", "timestamp", "time", "ts")
        for (key in keys) {
            if (!item.has(key) || item.isNull(key)) continue
            parseTimestampValue(item.opt(key))?.let { return it }
        }
        return null
    }

    private fun parseTimestampValue(value: Any?): Long? {
        if (value == null || value == JSONObject.NULL) return null
        when (value) {
            is Number -> {
                val raw = value.toLong()
                // Values below 10^12 are taken as seconds and converted to milliseconds
                return if (raw in 1..999_999_999_999L) raw * 1000 else raw
            }
            is String -> {
                val trimmed = value.trim()
                if (trimmed.isEmpty()) return null
                // Numeric strings follow the same seconds-to-milliseconds rule as numbers.
                trimmed.toLongOrNull()?.let { return if (it in 1..999_999_999_999L) it * 1000 else it }
                // A date and time separated by a space is turned into ISO form with a T.
                // Instant.parse then accepts it only if it carries an offset or Z.
                val normalized = if (trimmed.contains("T")) trimmed else trimmed.replace(" ", "T")
                runCatching { Instant.parse(normalized).toEpochMilli() }.getOrNull()?.let { return it }
                // As a fallback, the first 19 characters are parsed without a zone, so the result
                // depends on the device's default time zone.
                runCatching {
                    SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US)
                        .parse(normalized.take(19))
                        ?.time
                }.getOrNull()?.let { return it }
            }
        }
        return null
    }

    /**
     * Turns the varied content shapes into plain text, giving an empty string when nothing is
     * present.
     */
    private fun stringifyContent(value: Any?): String {
        return when (value) {
            null -> ""
            is String -> value
            is JSONArray -> buildString {
                // Plain string parts and objects with no type or type "text" are concatenated.
                // Parts of other types, such as images or tool calls, are skipped.
                for (i in 0 until value.length()) {
                    val part = value.opt(i)
                    when (part) {
                        is String -> append(part)
                        is JSONObject -> {
                            val type = part.optString("type")
                            val text = part.optString("text")
                            if ((type.isBlank() || type == "text") && text.isNotBlank()) {
                                append(text)
                            }
                        }
                    }
                }
            }.trim()
            is JSONObject -> value.optString("text").ifBlank {
                value.optString("content").orEmpty()
            }.ifBlank { value.toString() }
            else -> value.takeIf { it != JSONObject.NULL }?.toString() ?: ""
        }
    }
}
