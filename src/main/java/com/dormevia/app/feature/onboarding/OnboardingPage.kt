package com.dormevia.app.feature.onboarding

/** Static onboarding copy and its mockup. */
internal data class OnboardingPage(
    val eyebrow: String,
    val title: String,
    val subtitle: String,
    val mockup: String,
)
