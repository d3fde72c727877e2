package com.dormevia.app.ui.components

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

import com.dormevia.app.di.DormeviaServer
import java.net.URL

import org.json.JSONObject

internal suspend fun loadFearGreedIndex(
    currentScore: MutableIntState,
    currentLabel: MutableState<String>,
    historical: MutableState<List<Triple<String, Int, String>>>,
    ath: MutableState<Pair<Int, String>?>,
    atl: MutableState<Pair<Int, String>?>,
    isLoading: MutableState<Boolean>,
) {
    // Any failure is swallowed, including a response with fewer than 31 entries; fields set before
    // the throw keep their new values.
    runCatching {
        // limit=31 covers indices 0 through 30, and the Last Month entry reads index 30.
        // The dormevia.server setting sends this fetch to that server as well, keeping path and query.
        val json = String(URL(DormeviaServer.redirect("https://api.alternative.me/fng/?limit=31&format=json")).readBytes(), Charsets.UTF_8)
        val data = JSONObject(json).getJSONArray("data")

        // Helper to extract int score and label from a JSONObject
        fun itemAt(idx: Int) = data.getJSONObject(idx).let {
            (it.getString("value").toIntOrNull() ?: 0) to it.getString("value_classification")
        }

        val (s0, l0) = itemAt(0)
        currentScore.intValue = s0
        currentLabel.value = l0
        historical.value = listOf(
            Triple("Yesterday", itemAt(1).first, itemAt(1).second),
            Triple("Last Week", itemAt(7).first, itemAt(7).second),
            Triple("Last Month", itemAt(30).first, itemAt(30).second),
        )

        // ATH/ATL from all data points returned by the API
        val allItems = (0 until data.length()).map { itemAt(it) }
        // On a tie the earliest array entry wins.
        ath.value = allItems.maxByOrNull { it.first }
        atl.value = allItems.minByOrNull { it.first }
    }
    // Runs after success or failure, so loading always ends.
    isLoading.value = false
}
