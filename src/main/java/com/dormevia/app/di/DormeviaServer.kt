package com.dormevia.app.di

import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.Interceptor
import okhttp3.Response

/**
 * The dormevia.server setting: with that system property set (e.g. http://127.0.0.1:8765) requests go to its
 * scheme, host and port, keeping path and query; unset, they go out unchanged.
 */
object DormeviaServer : Interceptor {
    /** Where [url] goes under the setting, or null when it is unset. */
    fun redirect(url: HttpUrl): HttpUrl? {
        val server = System.getProperty("dormevia.server")?.toHttpUrlOrNull() ?: return null
        return url.newBuilder().scheme(server.scheme).host(server.host).port(server.port).build()
    }

    /** [url] as the setting sends it. */
    fun redirect(url: String): String = url.toHttpUrlOrNull()?.let { redirect(it) }?.toString() ?: url

    /** Sends the request where the setting says, naming the host it was meant for in X-Forwarded-Host. */
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val url = redirect(request.url) ?: return chain.proceed(request)
        return chain.proceed(request.newBuilder().url(url).header("X-Forwarded-Host", request.url.host).build())
    }
}
