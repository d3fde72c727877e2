/*
 * Wraps a shared OkHttpClient in suspend helpers for GET, POST, PUT, DELETE, form and multipart
 * requests, plus Moshi decoders for the response text. The base/path overloads first run buildUrl,
 * then each method builds a Request and adds a Bearer Authorization header when a token is given.
 * Every method hands its request to execute, which returns the body as a String or throws
 * IOException. Callers then pass that String to a decode method.
 */
package com.dormevia.app.core.network

import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import java.io.IOException
import java.net.URLEncoder
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

class HttpClient(
    private val client: OkHttpClient,
) {
    /**
     * Built once per HttpClient and reused by every decode call; KotlinJsonAdapterFactory lets
     * Moshi handle Kotlin classes by reflection, including constructor default values.
     */
    private val moshi = Moshi.Builder()
        .add(KotlinJsonAdapterFactory())
        .build()

    private val jsonMedia = "application/json".toMediaType()

    /**
     * Only request method that forwards a per-call timeout to execute; with timeoutSeconds null
     * the shared client's own timeouts apply.
     */
    suspend fun get(
        base: String,
        path: String,
        query: Map<String, String?> = emptyMap(),
        token: String? = null,
        trailingSlash: Boolean = true,
        timeoutSeconds: Long? = null,
    ): String {
        val url = buildUrl(base, path, query, trailingSlash)
        val requestBuilder = Request.Builder()
            .url(url)
            .get()
            .header("Content-Type", "application/json")
        if (token != null) {
            requestBuilder.header("Authorization", "Bearer $token")
        }
        return execute(requestBuilder.build(), timeoutSeconds)
    }

    suspend fun post(
        url: String,
        bodyJson: String,
        token: String? = null,
    ): String {
        val requestBuilder = Request.Builder()
            .url(url)
            .post(bodyJson.toRequestBody(jsonMedia))
            .header("Content-Type", "application/json")
        if (token != null) {
            requestBuilder.header("Authorization", "Bearer $token")
        }
        return execute(requestBuilder.build())
    }

    suspend fun postForm(
        url: String,
        formBody: String,
    ): String {
        val mediaType = "application/x-www-form-urlencoded".toMediaType()
        val requestBuilder = Request.Builder()
            .url(url)
            .post(formBody.toRequestBody(mediaType))
            .header("Content-Type", "application/x-www-form-urlencoded")
        return execute(requestBuilder.build())
    }

    suspend fun put(
        base: String,
        path: String,
        query: Map<String, String?> = emptyMap(),
        bodyJson: String,
        token: String? = null,
        trailingSlash: Boolean = true,
    ): String {
        val url = buildUrl(base, path, query, trailingSlash)
        val requestBuilder = Request.Builder()
            .url(url)
            .put(bodyJson.toRequestBody(jsonMedia))
            .header("Content-Type", "application/json")
        if (token != null) {
            requestBuilder.header("Authorization", "Bearer $token")
        }
        return execute(requestBuilder.build())
    }

    /**
     * Assembles the URL with buildUrl and then delegates to the url-based post, so headers and
     * error handling match.
     */
    suspend fun post(
        base: String,
        path: String,
        query: Map<String, String?> = emptyMap(),
        bodyJson: String,
        token: String? = null,
        trailingSlash: Boolean = true,
    ): String {
        val url = buildUrl(base, path, query, trailingSlash)
        return post(url, bodyJson, token)
    }

    suspend fun delete(
        base: String,
        path: String,
        query: Map<String, String?> = emptyMap(),
        bodyJson: String? = null,
        token: String? = null,
        trailingSlash: Boolean = true,
    ): String {
        val url = buildUrl(base, path, query, trailingSlash)
        return delete(url, bodyJson, token)
    }

    /**
     * A null bodyJson makes body null, and OkHttp's delete(null) then sends a DELETE with no
     * request body.
     */
    suspend fun delete(
        url: String,
        bodyJson: String? = null,
        token: String? = null,
    ): String {
        val body = bodyJson?.toRequestBody(jsonMedia)
        val requestBuilder = Request.Builder()
            .url(url)
            .delete(body)
            .header("Content-Type", "application/json")
        if (token != null) {
            requestBuilder.header("Authorization", "Bearer $token")
        }
        return execute(requestBuilder.build())
    }

    suspend fun postMultipart(
        url: String,
        body: MultipartBody,
        token: String? = null,
    ): String {
        // No Content-Type header is set here; OkHttp takes it from the multipart body, whose media
        // type carries the boundary.
        val requestBuilder = Request.Builder()
            .url(url)
            .post(body)
        if (token != null) {
            requestBuilder.header("Authorization", "Bearer $token")
        }
        return execute(requestBuilder.build())
    }

    fun <T> decode(clazz: Class<T>, json: String): T {
        val adapter = moshi.adapter<T>(clazz)
        // fromJson returns null when the JSON is the literal null, which is turned into an
        // IOException so the non-null return type holds.
        return adapter.fromJson(json) ?: throw IOException("Empty JSON body")
    }

    /**
     * T::class.java is the erased class, so generic arguments are lost; use decodeList or
     * decodeEnvelopeList for lists.
     */
    inline fun <reified T> decode(json: String): T {
        return decode(T::class.java, json)
    }

    /**
     * Decodes the body as ApiEnvelope<T> and returns only its data field; null when the whole JSON
     * or that field is null.
     */
    fun <T> decodeEnvelope(clazz: Class<T>, json: String): T? {
        val type = Types.newParameterizedType(ApiEnvelope::class.java, clazz)
        val adapter = moshi.adapter<ApiEnvelope<T?>>(type)
        return adapter.fromJson(json)?.data
    }

    inline fun <reified T> decodeEnvelope(json: String): T? {
        return decodeEnvelope(T::class.java, json)
    }

    fun <E> decodeEnvelopeList(elementClass: Class<E>, json: String): List<E>? {
        val listType = Types.newParameterizedType(List::class.java, elementClass)
        val envelopeType = Types.newParameterizedType(ApiEnvelope::class.java, listType)
        val adapter = moshi.adapter<ApiEnvelope<List<E>>>(envelopeType)
        return adapter.fromJson(json)?.data
    }

    inline fun <reified E> decodeEnvelopeList(json: String): List<E>? {
        return decodeEnvelopeList(E::class.java, json)
    }

    /**
     * Parses a bare JSON array with no envelope, e.g. [{...},{...}] with elementClass Foo gives
     * List<Foo>; a JSON null gives null.
     */
    @Throws(IOException::class)
    fun <E> decodeList(elementClass: Class<E>, json: String): List<E>? {
        val listType = Types.newParameterizedType(List::class.java, elementClass)
        val adapter = moshi.adapter<List<E>>(listType)
        return adapter.fromJson(json)
    }

    private suspend fun execute(request: Request, timeoutSeconds: Long? = null): String {
        // OkHttp's execute blocks the thread, so the call runs on the IO dispatcher.
        return withContext(Dispatchers.IO) {
            // A timeout builds a derived client via newBuilder, which shares the original's
            // connection pool but sets connect, read and whole-call limits to the same number of
            // seconds.
            val callClient = if (timeoutSeconds != null) {
                client.newBuilder()
                    .connectTimeout(timeoutSeconds, TimeUnit.SECONDS)
                    .readTimeout(timeoutSeconds, TimeUnit.SECONDS)
                    .callTimeout(timeoutSeconds, TimeUnit.SECONDS)
                    .build()
            } else {
                client
            }
            // use closes the response even when the IOException below is thrown; a missing body is
            // read as an empty string.
            callClient.newCall(request).execute().use { response ->
                val body = response.body?.string().orEmpty()
                if (!response.isSuccessful) {
                    // Only the first 200 characters of the error body go into the message, e.g. a
                    // 404 with a long HTML page yields "HTTP 404: " plus 200 characters.
                    throw IOException("HTTP ${response.code}: ${body.take(200)}")
                }
                body
            }
        }
    }

    private fun buildUrl(
        base: String,
        path: String,
        query: Map<String, String?>,
        trailingSlash: Boolean = true,
    ): String {
        val normalizedBase = base.trimEnd('/')
        val normalizedPath = if (path.startsWith('/')) path else "/$path"
        val url = StringBuilder("$normalizedBase$normalizedPath")
        // Entries with null values are dropped, so {a=1, b=null} yields ?a=1; URLEncoder uses form
        // encoding, turning a space into '+'.
        val params = query.entries.filter { it.value != null }
        if (params.isNotEmpty()) {
            url.append('?')
            url.append(
                params.joinToString("&") {
                    "${URLEncoder.encode(it.key, "UTF-8")}=${URLEncoder.encode(it.value, "UTF-8")}"
                }
            )
        }
        // The trailing slash is only added when there is no query string
        if (trailingSlash && !normalizedPath.endsWith('/') && params.isEmpty()) {
            url.append('/')
        }
        return url.toString()
    }
}
