/*
 * Wraps the HTTP calls for agent templates: listing them, chatting against one, creating one, and
 * submitting an agent for review. Each request body is built as a JSON string with org.json and
 * sent through the injected HttpClient, which is the class's only state, so calls are independent
 * of each other. Chat and create responses are decoded first as a `{status, data, message}`
 * envelope and then as a bare object.
 */
package com.dormevia.app.core.network

import com.dormevia.app.core.config.AppConfig
import javax.inject.Inject
import javax.inject.Singleton
import kotlin.Pair
import org.json.JSONArray
import org.json.JSONObject

/**
 * Agent Builder endpoints: templates, template chat, template create and
 * submitting an agent for review.
 */
@Singleton
class AgentBuilderApi @Inject constructor(
    private val http: HttpClient,
) {

    /** `GET /wallets/ai-agent/agent-templates/` → the prompt templates. */
    suspend fun fetchTemplates(): List<AgentTemplate> {
        val body = http.get(AppConfig.walletAPI, "/wallets/ai-agent/agent-templates/")
        return try {
            // A missing or non-array "data" key returns an empty list without trying the envelope
            // decoder, while a body that is not a JSON object throws and falls to the catch.
            val data = JSONObject(body).optJSONArray("data") ?: return emptyList()
            (0 until data.length()).map { i ->
                val o = data.getJSONObject(i)
                // optString gives "" for absent keys, so id and label become "", and the has()
                // checks turn an absent prompt or kind into null. defaultCategory is read from the
                // camelCase key first, then from "default_category", and is null when neither key
                // exists.
                AgentTemplate(
                    id = o.optString("id"),
                    label = o.optString("label"),
                    prompt = o.optString("prompt").takeIf { o.has("prompt") },
                    kind = o.optString("kind").takeIf { o.has("kind") },
                    defaultCategory = o.optString("defaultCategory")
                        .takeIf { o.has("defaultCategory") }
                        ?: o.optString("default_category").takeIf { o.has("default_category") },
                )
            }
        } catch (e: Exception) {
            // Manual parse failed: fall back to the envelope decoder.
            http.decodeEnvelopeList(AgentTemplate::class.java, body).orEmpty()
        }
    }

    /** `POST /wallets/ai-agent/agent-templates/chat/`. */
    suspend fun postTemplateChat(
        message: String,
        templateId: String?,
        conversationId: String?,
        history: List<Pair<String, String>>,
        config: BuilderConfig?,
        token: String?,
    ): TemplateChatData? {
        // History pairs keep their order, and each becomes an object, e.g. ("user", "hi") →
        // {"role":"user","content":"hi"}.
        val historyJson = JSONArray().apply {
            for ((role, content) in history) {
                put(JSONObject().put("role", role).put("content", content))
            }
        }
        val payload = JSONObject().apply {
            put("message", message)
            // Null templateId and conversationId are left out of the payload rather than sent as
            // JSON null.
            templateId?.let { put("templateId", it) }
            conversationId?.let { put("conversationId", it) }
            put("history", historyJson)
            // The config object is sent only for a non-null config, and its null fields are
            // omitted, so an all-null config sends {}.
            if (config != null) {
                put("config", JSONObject().apply {
                    config.description?.let { put("description", it) }
                    config.instructions?.let { put("instructions", it) }
                    config.category?.let { put("category", it) }
                })
            }
        }.toString()
        val body = http.post(
            AppConfig.walletAPI + "/wallets/ai-agent/agent-templates/chat/",
            payload,
            token,
        )
        // When the envelope decode yields null, the same body is decoded as a bare
        // TemplateChatData.
        return http.decodeEnvelope(TemplateChatData::class.java, body)
            ?: http.decode(TemplateChatData::class.java, body)
    }

    /** `POST /wallets/ai-agent/agent-templates/create/`. */
    suspend fun postTemplateCreate(
        description: String,
        prompt: String,
        category: String,
        templateId: String?,
        token: String?,
    ): TemplateCreateData? {
        val payload = JSONObject().apply {
            put("description", description)
            put("prompt", prompt)
            put("category", category)
            templateId?.let { put("templateId", it) }
        }.toString()
        val body = http.post(
            AppConfig.walletAPI + "/wallets/ai-agent/agent-templates/create/",
            payload,
            token,
        )
        // Same envelope-then-bare fallback as the chat call.
        return http.decodeEnvelope(TemplateCreateData::class.java, body)
            ?: http.decode(TemplateCreateData::class.java, body)
    }

    /** `POST /wallets/ai-agent/create-agent/submit/{agentId}/`. */
    suspend fun submitAgentForReview(agentId: String, bodyJson: String, token: String?) {
        // Unlike the other calls, this one uses walletProfileAPI, and the response body is
        // discarded.
        http.post(
            AppConfig.walletProfileAPI + "/wallets/ai-agent/create-agent/submit/$agentId/",
            bodyJson,
            token,
        )
    }
}
