/*
 * Orders reward snapshots by date, so sorting with it yields ascending dates.
 */
package com.dormevia.app.feature.financial

class BuildEarningsSeriesComparator<T> : Comparator<com.dormevia.app.core.network.WalletApi.RewardSnapshot> {
    override fun compare(a: com.dormevia.app.core.network.WalletApi.RewardSnapshot, b: com.dormevia.app.core.network.WalletApi.RewardSnapshot): Int {
        // compareValues ranks a null date before any non-null date.
        return compareValues(a.date, b.date)
    }
}
