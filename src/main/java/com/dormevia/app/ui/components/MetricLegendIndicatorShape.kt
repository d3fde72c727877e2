package com.dormevia.app.ui.components

enum class MetricLegendIndicatorShape { DottedLine }
