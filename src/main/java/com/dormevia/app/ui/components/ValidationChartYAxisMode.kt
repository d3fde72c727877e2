/*
 * Picks a linear or logarithmic y-axis scale for a chart.
 */
package com.dormevia.app.ui.components

enum class ValidationChartYAxisMode { Linear, Logarithmic }
