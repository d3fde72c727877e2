package com.dormevia.app.core.network

/** `{ status, data, message }` response wrapper. */
data class ApiEnvelope<T>(
    val status: String? = null,
    val data: T? = null,
    val message: String? = null,
)
