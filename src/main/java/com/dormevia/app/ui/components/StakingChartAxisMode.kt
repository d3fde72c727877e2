package com.dormevia.app.ui.components

/** Full labels the y axis at thirds; MinMax labels only 0 and the top. */
enum class StakingChartAxisMode { Full, MinMax }
