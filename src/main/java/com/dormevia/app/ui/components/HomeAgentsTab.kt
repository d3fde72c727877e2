package com.dormevia.app.ui.components

/** Home 排行子 Tab。 */
enum class HomeAgentsTab { TOP, MY }
