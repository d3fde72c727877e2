/*
 * Lists dashboard tabs with their labels; bottomNavTabs holds only HOME and EXPLORE.
 */
package com.dormevia.app.core.config

enum class DashboardTab(val label: String) {
    HOME("Dashboard"),
    COMMUNITY("Community"),
    EXPLORE("Explore"),
    AGENTS("Bluprint");

    companion object {
        val bottomNavTabs = listOf(HOME, EXPLORE)
    }
}
