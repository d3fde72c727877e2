/*
 * Opens an external web page for a score task by matching keywords in its lowercased text; text
 * matching no keyword opens nothing.
 */
package com.dormevia.app.core.score

import android.content.Context
import android.content.Intent
import android.net.Uri

object ScoreTaskActions {
    fun openSocialTask(context: Context, taskText: String) {
        val t = taskText.lowercase()
        when {
            // The publish check runs first, so publish text that also mentions liking opens the
            // home feed instead of the account page.
            t.contains("publish content") && t.contains("dormevia") ->
                openUrl(context, "https://x.com/home")
            t.contains("browse") || t.contains("comment") || t.contains("retweet") || t.contains("like") ->
                openUrl(context, "https://x.com/exampleapp")
        }
    }

    fun openRiskTask(context: Context, taskText: String) {
        val t = taskText.lowercase()
        when {
            t.contains("blue-chip") || t.contains("holdings") ->
                openUrl(context, "https://app.uniswap.org/")
        }
    }

    private fun openUrl(context: Context, url: String) {
        // Failures to start the activity are ignored
        runCatching {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
            context.startActivity(intent)
        }
    }
}
