package com.dormevia.app.feature.agentchat

object ParsedChatContent {

    sealed class Block {
        data class Heading(val level: Int, val text: String) : Block()
        data class Paragraph(val text: String) : Block()
        data class Table(val model: ChatMarkdownTableModel) : Block()
        data class Question(val text: String) : Block()
    }

    fun hasMarkdownTable(raw: String): Boolean {
        val lines = raw.lines().map { it.trim() }.filter { it.isNotEmpty() }
        var tableLines = 0
        var foundSeparator = false
        for (line in lines) {
            if (line.startsWith("|") && line.endsWith("|")) {
                val cells = line.trim().trim { it == '|' }.split('|').map { it.trim() }.filter { it.isNotEmpty() }
                if (cells.size >= 2) {
                    tableLines++
                    if (line.matches(TABLE_SEPARATOR_REGEX)) {
                        foundSeparator = true
                    }
                    if (foundSeparator && tableLines >= 3) return true
                } else {
                    tableLines = 0
                    foundSeparator = false
                }
            } else {
                // A non-table line ends the current run of table lines.
                // With a separator seen, two table lines already count as a table.
                if (tableLines >= 2 && foundSeparator) return true
                if (tableLines >= 3) return true
                tableLines = 0
                foundSeparator = false
            }
        }
        return (tableLines >= 2 && foundSeparator) || tableLines >= 3
    }

    private val TABLE_SEPARATOR_REGEX = Regex("")

    fun parse(raw: String, markdownBody: Boolean = hasMarkdownTable(raw)): List<Block> {
        val blocks = mutableListOf<Block>()
        val lines = raw.split("---")
        
        // The last "---" section is treated as follow-up questions if it contains a question mark
        val finalContent: String
        var finalQuestions = mutableListOf<String>()

        if (lines.size > 1) {
            val lastPart = lines.last().trim()
            if (lastPart.contains("?")) {
                finalContent = lines.dropLast(1).joinToString("---")
                finalQuestions = lastPart.lines().map { it.trim() }.filter { it.isNotEmpty() && it.contains("?") }.toMutableList()
            } else {
                finalContent = raw
            }
        } else {
            finalContent = raw
        }

        val contentLines = finalContent.lines()
        val paragraphBuffer = mutableListOf<String>()

        fun flushParagraph() {
            if (paragraphBuffer.isNotEmpty()) {
                blocks.add(Block.Paragraph(paragraphBuffer.joinToString("\n")))
                paragraphBuffer.clear()
            }
        }

        var index = 0
        while (index < contentLines.size) {
            val trimmed = contentLines[index].trim()

            if (trimmed.isEmpty()) {
                flushParagraph()
                index++
                continue
            }

            val tableBlock = parseTableBlock(contentLines, index)
            if (tableBlock != null) {
                flushParagraph()
                blocks.add(Block.Table(tableBlock.first))
                index = tableBlock.second
                continue
            }

            val headingLevel = headingLevel(trimmed)
            if (headingLevel != null) {
                flushParagraph()
                blocks.add(Block.Heading(headingLevel, stripHeadingMarkers(trimmed, headingLevel)))
                index++
                continue
            }

            paragraphBuffer.add(trimmed)
            index++
        }

        flushParagraph()

        // Add extracted suggestion questions
        finalQuestions.forEach { q ->
            blocks.add(Block.Question(q))
        }

        return blocks
    }

    private fun parseRow(line: String): List<String>? {
        val trimmed = line.trim()
        if (!trimmed.startsWith("|") || !trimmed.endsWith("|")) return null
        val cells = trimmed.trim('|').split('|').map { it.trim() }
        if (cells.size < 2) return null
        return cells
    }

    /**
     * Returns the parsed table plus the index of the first line after the table.
     */
    private fun parseTableBlock(lines: List<String>, start: Int): Pair<ChatMarkdownTableModel, Int>? {
        val headers = parseRow(lines[start]) ?: return null
        var cursor = start + 1

        if (cursor >= lines.size || !lines[cursor].trim().matches(TABLE_SEPARATOR_REGEX)) return null
        cursor++

        val rows = mutableListOf<List<String>>()
        while (cursor < lines.size) {
            val trimmed = lines[cursor].trim()
            if (trimmed.isEmpty()) break
            val row = parseRow(trimmed) ?: break
            rows.add(row)
            cursor++
        }

        if (rows.isEmpty()) return null

        return ChatMarkdownTableModel(headers, rows) to cursor
    }

    private fun headingLevel(line: String): Int? = when {
        line.startsWith("### ") -> 3
        line.startsWith("## ") -> 2
        line.startsWith("# ") -> 1
        else -> null
    }

    private fun stripHeadingMarkers(line: String, level: Int): String {
        val prefix = "#".repeat(level) + " "
        return if (line.startsWith(prefix)) line.drop(prefix.length) else line
    }
}
