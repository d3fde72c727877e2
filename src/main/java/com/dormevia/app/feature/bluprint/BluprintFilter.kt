/*
 * Filter choices for the bluprint list; UI state starts on ALL.
 */
package com.dormevia.app.feature.bluprint

enum class BluprintFilter { ALL, TEST, PENDING, PUBLISHED }
