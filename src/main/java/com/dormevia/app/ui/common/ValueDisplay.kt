package com.dormevia.app.ui.common

import com.dormevia.app.core.util.NumberFormat
import kotlin.math.abs

object ValueDisplay {
    /** US dollars with two decimals; a negative value gets a leading minus, a positive one no plus. */
    fun usdWithMinusNoSign(value: Double): String =
        (if (value < 0) "-$" else "$") + NumberFormat.separator(abs(value), 2)
}
