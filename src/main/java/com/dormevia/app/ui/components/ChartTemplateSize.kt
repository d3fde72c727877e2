package com.dormevia.app.ui.components

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/** Height of the plot box of [MetricChartTemplate], gutters included. */
enum class ChartTemplateSize(val height: Dp) { Standard(180.dp) }
