/*
 * Suspending extension that hands the address to loadAllTrackerPeriods and returns nothing.
 */
package com.dormevia.app.feature.financial

internal suspend fun FinancialViewModel.allPeriodsDeferred(resolvedAddress: String) { loadAllTrackerPeriods(resolvedAddress) }
