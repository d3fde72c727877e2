/*
 * Reads a string under the snake_case key, then the camelCase key, treating blank values and the
 * literal text null as absent.
 */
@file:JvmName("NotificationApiKt")

package com.dormevia.app.core.network

import org.json.JSONObject

internal fun JSONObject.optFlexibleString(snake: String, camel: String): String? {
    val snakeValue = optString(snake)
    if (snakeValue.isNotBlank() && snakeValue != "null") return snakeValue
    if (snake == camel) return null
    val camelValue = optString(camel)
    return camelValue.takeIf { it.isNotBlank() && it != "null" }
}
