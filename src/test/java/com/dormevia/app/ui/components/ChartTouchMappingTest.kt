package com.dormevia.app.ui.components

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class ChartTouchMappingTest {
    @Test
    fun lineTouchPicksNearestPointInsidePlotOnly() {
        // 4 points on a 300 px plot after a 40 px gutter sit 100 px apart.
        assertEquals(0, chartIndexFromTouch(40f, 4, 40f, 300f))
        assertEquals(1, chartIndexFromTouch(189f, 4, 40f, 300f))
        assertEquals(2, chartIndexFromTouch(200f, 4, 40f, 300f))
        assertEquals(3, chartIndexFromTouch(340f, 4, 40f, 300f))
        assertNull(chartIndexFromTouch(39f, 4, 40f, 300f))
        assertNull(chartIndexFromTouch(341f, 4, 40f, 300f))
        assertEquals(0, chartIndexFromTouch(300f, 1, 0f, 300f))
        assertNull(chartIndexFromTouch(10f, 0, 0f, 300f))
    }

    @Test
    fun categoryAndBarTouchPickTheSlotUnderTheFinger() {
        // 4 slots of 75 px: 160 falls in slot 2, and the right edge belongs to the last slot.
        assertEquals(2, chartIndexFromCategoryTouch(160f, 4, 0f, 300f))
        assertEquals(3, chartIndexFromCategoryTouch(300f, 4, 0f, 300f))
        assertNull(chartIndexFromCategoryTouch(5f, 4, 10f, 300f))
        assertEquals(0, chartIndexFromBarTouch(74f, 4, 300f))
        assertEquals(3, chartIndexFromBarTouch(300f, 4, 300f))
        assertNull(chartIndexFromBarTouch(301f, 4, 300f))
        assertNull(chartIndexFromBarTouch(10f, 4, 0f))
    }
}
