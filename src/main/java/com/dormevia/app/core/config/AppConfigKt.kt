/*
 * Encodes a string for URLs using UTF-8, where spaces become '+'.
 */
@file:JvmName("AppConfigKt")

package com.dormevia.app.core.config

import java.net.URLEncoder

internal fun encodeURIComponent(value: String): String = URLEncoder.encode(value, Charsets.UTF_8.name())
