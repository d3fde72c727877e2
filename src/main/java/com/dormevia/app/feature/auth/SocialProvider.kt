package com.dormevia.app.feature.auth

/**
 * Private to this file, so no other file can refer to it.
 */
private enum class SocialProvider { GOOGLE, TWITTER, LINKEDIN }
