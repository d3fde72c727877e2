/*
 * Two price tab choices, BLUAI and BLUP, with no extra data.
 */
package com.dormevia.app.feature.financial

enum class PriceTab { BLUAI, BLUP }
