package com.dormevia.app.feature.agentchat

import com.dormevia.app.core.agents.ListedAgents

/**
 * Splits chat message text into heading, line and question blocks,
 * replacing known agent ids with their display names.
 */
object SavvyChatContentParser {

    sealed class Block {
        data class Heading(val level: Int, val text: String) : Block() // 1..3
        data class Line(val text: String, val agentId: String?) : Block()
        data class Question(val text: String) : Block()
    }

    /** Parse a full message into renderable blocks. Handles --- question splits. */
    fun parse(raw: String): List<Block> {
        var body = raw
        val pendingQuestions = mutableListOf<String>()

        // Detect trailing question section after the final "---" rule line
        val segments = raw.split(ParsedChatContent.RULE_LINE_REGEX)
        if (segments.size > 1) {
            val tail = segments.last().trim()
            if (tail.contains("?")) {
                val tailLines = tail.lines().map { it.trim() }.filter { it.isNotEmpty() }
                body = (listOf(segments.dropLast(1).joinToString("---")) +
                    tailLines.filterNot { it.contains("?") }).joinToString("\n")
                pendingQuestions += tailLines.filter { it.contains("?") }
            }
        }

        val blocks = mutableListOf<Block>()
        for (line in body.lines().map { it.trim() }.filter { it.isNotEmpty() }) {
            val heading = headingLevel(line)
            if (heading != null) {
                blocks += Block.Heading(heading, stripHeadingMarkers(line, heading))
            } else {
                val agentId = extractAgentId(line)
                // Replace agent IDs with display names
                val cleaned = replaceAgentIdsWithNames(line)
                blocks += Block.Line(cleaned, agentId)
            }
        }
        // Questions always come after every body block, whatever their position in the text.
        pendingQuestions.forEach { blocks += Block.Question(it) }
        return blocks
    }

    private fun headingLevel(line: String): Int? = when {
        // A heading needs the space after its markers, so "#tag" stays a plain line.
        line.startsWith("### ") -> 3
        line.startsWith("## ") -> 2
        line.startsWith("# ") -> 1
        else -> null
    }

    private fun stripHeadingMarkers(line: String, level: Int): String {
        val prefix = "#".repeat(level) + " "
        return if (line.startsWith(prefix)) line.drop(prefix.length) else line
    }

    /**
     * Candidate agent ids: PascalCase names ending in "Agent" or lowercase
     * kebab-case ids, tried from the most to the least decorated form.
     */
    private val agentIdPatterns = listOf(
        Regex("\\*\\*`([A-Z][a-zA-Z]*Agent|[a-z0-9]+(?:-[a-z0-9]+)*)`\\*\\*"),        // **`id`**
        Regex("\\*\\*([A-Z][a-zA-Z]*Agent|[a-z0-9]+(?:-[a-z0-9]+)*)\\*\\*"),         // **id**
        Regex("`([A-Z][a-zA-Z]*Agent|[a-z0-9]+(?:-[a-z0-9]+)*)`"),                     // `id`
        Regex("\\b([A-Z][a-zA-Z]*Agent|[a-z0-9]+(?:-[a-z0-9]+)*)\\b"),                 // id (bare)
    )

    fun extractAgentId(text: String): String? {
        for (pattern in agentIdPatterns) {
            // Every match of each pattern is checked in order. If none is listed, the next,
            // less decorated pattern is tried.
            val id = pattern.findAll(text).map { it.groupValues.getOrNull(1)?.orEmpty().orEmpty() }
                .firstOrNull { it.isNotBlank() && ListedAgents.entry(it) != null }
            if (id != null) return id
        }
        // No agent ID detected
        return null
    }

    /**
     * Replace any detected agent ID with its display name and turn a leading
     * "- " into a bullet.
     */
    fun replaceAgentIdsWithNames(text: String): String {
        var result = text
        // The patterns run in order over the already rewritten text. Ids with no listed entry are
        // left exactly as matched.
        for (pattern in agentIdPatterns) {
            result = pattern.replace(result) { mr ->
                val id = mr.groupValues.getOrNull(1)?.orEmpty().orEmpty()
                val entry = ListedAgents.entry(id) ?: return@replace mr.value
                // Keep bold markers, drop backticks
                when {
                    mr.value.startsWith("**`") -> "**${entry.name}**"
                    mr.value.startsWith("**") -> "**${entry.name}**"
                    mr.value.startsWith("`") -> entry.name
                    else -> entry.name
                }
            }
        }
        // This runs after the names are replaced, so "- `id`" becomes "• Name".
        if (result.startsWith("- ")) {
            result = "\u2022 " + result.drop(2)
        }
        return result
    }
}
