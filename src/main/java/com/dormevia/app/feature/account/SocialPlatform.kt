package com.dormevia.app.feature.account

// Social platform enum
enum class SocialPlatform {
  /**
   * Declaration order fixes each constant's ordinal and the order of values().
   */
  GOOGLE,
  TWITTER,
  TELEGRAM,
  DISCORD,
  LINKEDIN
}
