/*
 * Maps raw task text from the score service to short labels for the UI and decides whether a task
 * gets a Go button. Matching uses substrings of the lowercased text, the first matching branch
 * wins, and unmatched text is shown as given.
 */
package com.dormevia.app.core.score

object ScoreTaskCopy {
    fun socialDisplayText(taskText: String): String {
        val t = taskText.lowercase()
        return when {
            t.contains("influence score") || t.contains("social score") -> "Social Score"
            t.contains("browse") || t.contains("browsing") -> "Browse Content"
            // Branch order matters: "browse and like" gets the Browse Content label, and "like"
            // also matches inside words such as "likely".
            t.contains("retweet") || t.contains("like") -> "Retweet / Like"
            t.contains("comment") && (t.contains("10") || t.contains("more than")) -> "Post A Comment (More than 10 words)"
            t.contains("publish") && t.contains("dormevia") -> "Publish Content with @ExampleApp"
            else -> taskText
        }
    }

    fun activityDisplayText(taskText: String): String {
        val t = taskText.lowercase()
        return when {
            // Any text containing "transaction" stops here, so the next branch is reached only by
            // interaction text without that word.
            t.contains("complete at least one transaction") || t.contains("transaction") -> "Increase Transactions"
            t.contains("complete at least one smart contract interaction") || t.contains("smart contract interaction") -> "Increase Smart Contract Interactions"
            t.contains("hold ens domain") || t.contains("ens domain") -> "Purchase A ENS Domain"
            t.contains("increase defi asset ratio") || t.contains("defi asset ratio") -> "Utilize More DeFi Solutions"
            else -> taskText
        }
    }

    fun riskDisplayText(taskText: String): String {
        val t = taskText.lowercase()
        return when {
            t.contains("blue-chip") || t.contains("holdings") || t.contains("diversify") -> "Diversify With Blue-Chip Holdings"
            t.contains("trading frequency") || t.contains("reduce trading frequency") || t.contains("tune trading") -> "Tune Trading Frequency"
            t.contains("holding duration") || t.contains("increase holding duration") || t.contains("asset holding") -> "Increase Asset Holding Duration"
            else -> taskText
        }
    }

    fun socialShowsGoButton(task: ScoreDailyTask): Boolean {
        // A completed task never shows the button; otherwise only the social score task itself is
        // left without it.
        if (task.completed) return false
        val lower = task.text.lowercase()
        return !lower.contains("social score")
    }

    fun riskShowsGoButton(task: ScoreDailyTask): Boolean {
        if (task.completed) return false
        val lower = task.text.lowercase()
        // Checks the raw text, not the display label, so only text holding one of these full
        // phrases hides the button.
        return !lower.contains("tune trading frequency") && !lower.contains("increase asset holding duration")
    }
}
