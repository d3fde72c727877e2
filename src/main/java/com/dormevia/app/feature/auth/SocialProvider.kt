/*
 * Lists the three social sign-in providers, visible only within this module.
 */
package com.dormevia.app.feature.auth

internal enum class SocialProvider { GOOGLE, TWITTER, LINKEDIN }
