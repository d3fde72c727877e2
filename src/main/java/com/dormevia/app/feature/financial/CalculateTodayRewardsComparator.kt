/*
 * Compares reward snapshots by date alone, giving an ascending date order.
 */
package com.dormevia.app.feature.financial

class CalculateTodayRewardsComparator<T> : Comparator<com.dormevia.app.core.network.WalletApi.RewardSnapshot> {
    override fun compare(a: com.dormevia.app.core.network.WalletApi.RewardSnapshot, b: com.dormevia.app.core.network.WalletApi.RewardSnapshot): Int {
        // With compareValues, a null date sorts ahead of any non-null date.
        return compareValues(a.date, b.date)
    }
}
