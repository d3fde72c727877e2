/*
 * Turns raw chat text into ordered blocks (headings, paragraphs, tables and trailing questions)
 * and renders markdown tables fitted to the available width. parse first splits off a question
 * section after the last rule line. It then walks the remaining lines, trying a table first, then
 * a heading, and otherwise buffering paragraph text. ChatMarkdownTableView derives column weights
 * from word and cell lengths and raises narrow columns to a minimum share. It then steps the font
 * size down until each column's longest word fits. ChatTableRow lays out cells with those same
 * weights, so its drawn dividers line up with the cell edges.
 */
package com.dormevia.app.feature.agentchat

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.TextMeasurer
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.text.style.Hyphens
import androidx.compose.ui.text.style.LineBreak
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.unit.times

object ParsedChatContent {

    /**
     * Blocks come out in text order, except that every Question block is placed after all the
     * others.
     */
    sealed class Block {
        data class Heading(val level: Int, val text: String) : Block()
        data class Paragraph(val text: String) : Block()
        data class Table(val model: ChatMarkdownTableModel) : Block()
        data class Question(val text: String) : Block()
    }

    /**
     * Counts consecutive pipe-bounded lines that have at least two non-empty cells. Example:
     * "|a|b|", "|-|-|", "|1|2|" returns true on the third line, because by then a separator has
     * been seen and there are three lines.
     */
    fun hasMarkdownTable(raw: String): Boolean {
        val lines = raw.lines().map { it.trim() }.filter { it.isNotEmpty() }
        var tableLines = 0
        var foundSeparator = false
        for (line in lines) {
            if (line.startsWith("|") && line.endsWith("|")) {
                // Empty cells are dropped here, so "| a | |" counts as one cell and resets the
                // run.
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
                // Without any separator, three pipe-bounded lines in a row still count as a table.
                if (tableLines >= 3) return true
                tableLines = 0
                foundSeparator = false
            }
        }
        // Applies the same run-end test to a run that reaches the end of the text.
        return (tableLines >= 2 && foundSeparator) || tableLines >= 3
    }

    /**
     * Matches rows made only of dash runs, optional colons and pipes, such as "|---|:--:|" or "---
     * | ---". The outer pipes are optional.
     */
    private val TABLE_SEPARATOR_REGEX = Regex("^\\|?\\s*:?-+:?\\s*(\\|\\s*:?-+:?\\s*)*\\|?$")

    /** A line of three or more dashes alone; dashes inside text or a table separator row are no rule. */
    internal val RULE_LINE_REGEX = Regex("(?m)^[ \\t]*-{3,}[ \\t]*$")

    /**
     * Example: "Answer\n---\nMore?\nNote" gives Paragraph "Answer", Paragraph "Note", then
     * Question "More?". The "?" lines of the last piece become questions, and its other lines are
     * appended to the earlier content after a blank line.
     */
    fun parse(raw: String, markdownBody: Boolean = hasMarkdownTable(raw)): List<Block> {
        val blocks = mutableListOf<Block>()
        val lines = raw.split(RULE_LINE_REGEX)
        
        // The part after the last "---" rule line is treated as follow-up questions if it contains a question mark
        val finalContent: String
        var finalQuestions = mutableListOf<String>()

        if (lines.size > 1) {
            val lastPart = lines.last().trim()
            if (lastPart.contains("?")) {
                val tailLines = lastPart.lines().map { it.trim() }.filter { it.isNotEmpty() }
                // Split pieces keep their surrounding line breaks, so earlier rule lines come back
                // as plain "---" lines. The loop below treats those lines as paragraph text.
                finalContent = (listOf(lines.dropLast(1).joinToString("---")) +
                    tailLines.filterNot { it.contains("?") }).joinToString("\n")
                finalQuestions = tailLines.filter { it.contains("?") }.toMutableList()
            } else {
                finalContent = raw
            }
        } else {
            finalContent = raw
        }

        val contentLines = finalContent.lines()
        val paragraphBuffer = mutableListOf<String>()

        // Consecutive lines that are neither blank, nor table, nor heading join into one Paragraph
        // separated by "\n". A blank line, table or heading ends the paragraph.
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

            // Table detection runs before the heading check. On success, index jumps to the first
            // line after the table's last row.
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

            // Lines are stored trimmed, so any leading indentation is lost.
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

    /**
     * Unlike hasMarkdownTable, empty cells are kept here, so "|a||b|" gives three cells. trim('|')
     * removes every leading and trailing pipe, so "|a|" yields one cell and returns null.
     */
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

        // A table needs its header row followed directly by a separator row. Otherwise this
        // returns null, and the caller handles the line as a heading or paragraph.
        if (cursor >= lines.size || !lines[cursor].trim().matches(TABLE_SEPARATOR_REGEX)) return null
        cursor++

        val rows = mutableListOf<List<String>>()
        while (cursor < lines.size) {
            val trimmed = lines[cursor].trim()
            if (trimmed.isEmpty()) break
            // The first blank or non-pipe line ends the body, and the caller resumes from that
            // line.
            val row = parseRow(trimmed) ?: break
            rows.add(row)
            cursor++
        }

        // A header and separator with no body rows is not a table, so those lines fall through to
        // paragraph handling.
        if (rows.isEmpty()) return null

        return ChatMarkdownTableModel(headers, rows) to cursor
    }

    /**
     * Only one to three hashes followed by a space are recognised. "#### x" matches none of the
     * prefixes and stays paragraph text.
     */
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

private val TableBorder = Color(0xFFC8A5E7).copy(alpha = 0.3f)
private val TableHeaderBg = Color(0xFF6235D0).copy(alpha = 0.4f)
private val TableHeaderText = Color(0xFFC8A5E7)
private val TableHeaderBottom = Color(0xFFC8A5E7).copy(alpha = 0.5f)
private val TableCellText = Color(0xFFE0E0E0)
private val TableOddRowBg = Color.Black.copy(alpha = 0.2f)
private val TableEvenRowBg = Color(0xFF6235D0).copy(alpha = 0.15f)
private val TableCellBorder = Color(0xFFC8A5E7).copy(alpha = 0.2f)
private val TableWordSplit = Regex("\\s+")

/**
 * Used together with Hyphens.None in every cell. adaptiveTableFontSize sizes the text so each
 * column's longest word fits on one line.
 */
private val TableCellLineBreak = LineBreak(
    strategy = LineBreak.Strategy.Simple,
    strictness = LineBreak.Strictness.Strict,
    wordBreak = LineBreak.WordBreak.Phrase,
)

/** Header text followed by every row's cell in column [col]; missing cells are empty. */
private fun ChatMarkdownTableModel.columnTexts(col: Int): List<String> =
    listOf(headers.getOrNull(col) ?: "") + rows.map { it.getOrNull(col) ?: "" }

/**
 * Leading whitespace yields an empty first piece, which the filter drops.
 */
private fun wordsIn(text: String): List<String> =
    TableWordSplit.split(text).map { it.trim() }.filter { it.isNotEmpty() }

/**
 * The column count comes from the headers, so row cells beyond it are not drawn and missing cells
 * show as empty. Per-model work is remembered on model, while weights and font size are also
 * recomputed when the width changes.
 */
@Composable
fun ChatMarkdownTableView(model: ChatMarkdownTableModel) {
    BoxWithConstraints(Modifier.fillMaxWidth()) {
        // Zero headers still gives one column, so the weight and word lists are never empty.
        val columnCount = model.headers.size.coerceAtLeast(1)
        val layoutDensity = LocalDensity.current
        val textMeasurer = rememberTextMeasurer()
        val cellPadding = if (columnCount >= 4) 6.dp else 8.dp
        // This is Int.MAX_VALUE under unbounded width, and both sizing helpers then return their
        // inputs unadjusted.
        val tableWidthPx = constraints.maxWidth
        val padPx = with(layoutDensity) { (2 * cellPadding).roundToPx() }
        val minColPx = with(layoutDensity) { 32.dp.roundToPx() }

        val longestWords = remember(model) {
            List(columnCount) { col ->
                val longest = model.columnTexts(col).flatMap { wordsIn(it) }.maxByOrNull { it.length } ?: ""
                // A column with no words gets a single space as its measured word.
                longest.ifEmpty { " " }
            }
        }

        val rawWeights = remember(model) {
            List(columnCount) { col ->
                val texts = model.columnTexts(col)
                // Example: a longest word of 6 characters with a longest cell of 30 gives 6*5 + 20
                // = 50, clamped to 48. One-letter words in 3-character cells give 5 + 3 = 8. Word
                // length dominates, because a word cannot wrap.
                val longestWord = texts.flatMap { wordsIn(it) }.maxOfOrNull { it.length } ?: 1
                val longestCell = texts.maxOf { it.length }.coerceAtLeast(1)
                (longestWord * 5 + longestCell.coerceAtMost(20)).coerceIn(8, 48).toFloat()
            }
        }

        val weights = remember(rawWeights, tableWidthPx, minColPx) {
            normalizedColumnWeights(rawWeights, tableWidthPx, minColPx)
        }

        // Keyed on model rather than longestWords, which is itself derived from model.
        val fontSize = remember(tableWidthPx, model, weights, padPx) {
            adaptiveTableFontSize(textMeasurer, longestWords, weights, tableWidthPx, padPx, columnCount)
        }

        Column(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(8.dp))
                .border(1.dp, TableBorder, RoundedCornerShape(8.dp)),
        ) {
            ChatTableRow(
                cells = model.headers,
                columnCount = columnCount,
                weights = weights,
                fontSize = fontSize,
                cellPadding = cellPadding,
                isHeader = true,
                evenRow = false,
                showBottomBorder = true,
            )
            // evenRow is true for indexes 1, 3 and so on, so the first body row gets the odd
            // background. The last row draws no bottom line, since the outer border closes the
            // table.
            model.rows.forEachIndexed { idx, row ->
                ChatTableRow(
                    cells = row,
                    columnCount = columnCount,
                    weights = weights,
                    fontSize = fontSize,
                    cellPadding = cellPadding,
                    isHeader = false,
                    evenRow = idx % 2 == 1,
                    showBottomBorder = idx != model.rows.lastIndex,
                )
            }
        }
    }
}

/**
 * Raises columns whose share of the width is below the minimum to that minimum,
 * taking the difference proportionally from the other columns.
 */
private fun normalizedColumnWeights(raw: List<Float>, tableWidthPx: Int, minColPx: Int): List<Float> {
    // Empty weights, or a width that is zero or unbounded, return the raw weights unchanged.
    if (raw.isEmpty() || tableWidthPx <= 0 || tableWidthPx == Int.MAX_VALUE) return raw
    val total = raw.sum().coerceAtLeast(0.001f)
    // The minimum share is capped at 0.45/n, so boosted columns never take most of the width.
    // Example: 32px at 320px is 0.1, but with 5 columns the cap gives 0.09.
    val minFrac = (minColPx.toFloat() / tableWidthPx).coerceAtMost(0.45f / raw.size)
    val fracs = raw.map { it / total }.toMutableList()
    val needBoost = fracs.indices.filter { fracs[it] < minFrac }
    // Without any boost the raw, unnormalised weights are returned; otherwise fractions summing
    // near 1 are returned. Every caller divides by the sum, so both scales work.
    if (needBoost.isEmpty()) return raw
    val extra = needBoost.sumOf { (minFrac - fracs[it]).toDouble() }.toFloat()
    needBoost.forEach { fracs[it] = minFrac }
    val donors = fracs.indices.filter { it !in needBoost }
    val donorSum = donors.sumOf { fracs[it].toDouble() }.toFloat()
    // Example: fracs [0.05, 0.45, 0.5] with minFrac 0.1 gives extra 0.05 and a donor sum of 0.95.
    // The donors drop to about 0.426 and 0.474, so the total stays 1.0. If donors cannot cover
    // extra, the sum exceeds 1 and is normalised later.
    if (donorSum > extra && extra > 0f) {
        donors.forEach { fracs[it] = fracs[it] - fracs[it] / donorSum * extra }
    }
    return fracs
}

/**
 * Largest font size, stepping down by 0.5sp to at least 8sp, at which the longest
 * word of every column fits on one line within its column.
 */
private fun adaptiveTableFontSize(
    measurer: TextMeasurer,
    longestWords: List<String>,
    weights: List<Float>,
    tableWidthPx: Int,
    padPx: Int,
    columnCount: Int,
): TextUnit {
    // The starting size shrinks as columns increase: 13sp for up to two columns, down to 10sp for
    // five or more.
    val start = when {
        columnCount <= 2 -> 13f
        columnCount == 3 -> 12f
        columnCount == 4 -> 11f
        else -> 10f
    }
    // With no bounded width, nothing is measured and the starting size is used.
    if (tableWidthPx <= 0 || tableWidthPx == Int.MAX_VALUE) return start.sp
    val totalWeight = weights.sum().coerceAtLeast(0.001f)
    var size = start
    val minSize = 8f
    while (size >= minSize) {
        // Measured in bold, the weight used by headers, so header words fit as well.
        val style = TextStyle(fontSize = size.sp, fontWeight = FontWeight.Bold)
        val fits = longestWords.indices.all { i ->
            val colPx = ((tableWidthPx * weights[i] / totalWeight).toInt() - padPx).coerceAtLeast(1)
            val result = measurer.measure(
                AnnotatedString(longestWords[i]),
                style = style,
                overflow = TextOverflow.Clip,
                maxLines = 1,
                constraints = Constraints(maxWidth = colPx),
            )
            !result.didOverflowWidth && result.size.width <= colPx
        }
        if (fits) break
        size -= 0.5f
    }
    // If no size fits, the loop exits at 7.5f and the result is raised back to 8sp.
    return size.coerceAtLeast(minSize).sp
}

@Composable
private fun ChatTableRow(
    cells: List<String>,
    columnCount: Int,
    weights: List<Float>,
    fontSize: TextUnit,
    cellPadding: Dp,
    isHeader: Boolean,
    evenRow: Boolean,
    showBottomBorder: Boolean,
) {
    val rowBg = when {
        isHeader -> TableHeaderBg
        evenRow -> TableEvenRowBg
        else -> TableOddRowBg
    }
    val dividerColor = if (isHeader) TableBorder else TableCellBorder
    val bottomDividerColor = if (isHeader) TableHeaderBottom else TableCellBorder
    val bottomDividerWidth = if (isHeader) 2.dp else 1.dp
    // The line height is 1.3 times the font size, so a 10sp font gets 13sp lines.
    val lineHeight = (fontSize.value * 1.3f).sp
    val totalWeight = weights.sum().coerceAtLeast(0.001f)
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(rowBg)
            .drawBehind {
                val vStroke = 1.dp.toPx()
                var xOffset = 0f
                // A divider sits at each cumulative weight share of the row width. This matches
                // how Row splits width among the weighted cells, and missing weights default to 1
                // in both places.
                for (idx in 0 until columnCount - 1) {
                    xOffset += size.width * (weights.getOrElse(idx) { 1f } / totalWeight)
                    drawLine(
                        color = dividerColor,
                        start = Offset(xOffset, 0f),
                        end = Offset(xOffset, size.height),
                        strokeWidth = vStroke,
                    )
                }
                if (showBottomBorder) {
                    val lineW = bottomDividerWidth.toPx()
                    // The bottom line is drawn half its stroke above the bottom edge, so the whole
                    // stroke stays inside the row.
                    drawLine(
                        color = bottomDividerColor,
                        start = Offset(0f, size.height - (lineW / 2f)),
                        end = Offset(size.width, size.height - (lineW / 2f)),
                        strokeWidth = lineW,
                    )
                }
            },
        verticalAlignment = Alignment.Top,
    ) {
        repeat(columnCount) { idx ->
            val cell = cells.getOrNull(idx) ?: ""
            Text(
                text = cell,
                modifier = Modifier
                    .weight(weights.getOrElse(idx) { 1f })
                    .width(0.dp)
                    .padding(cellPadding, cellPadding),
                color = if (isHeader) TableHeaderText else TableCellText,
                fontSize = fontSize,
                fontWeight = if (isHeader) FontWeight.Bold else FontWeight.Normal,
                textAlign = TextAlign.Start,
                overflow = TextOverflow.Clip,
                softWrap = true,
                style = TextStyle(
                    lineHeight = lineHeight,
                    lineBreak = TableCellLineBreak,
                    hyphens = Hyphens.None,
                ),
            )
        }
    }
}

@Composable
fun HeadingBlock(level: Int, text: String) {
    // Any level other than 1 or 2, including the parser's level 3, uses 16sp, and only level 3
    // gets the accent colour.
    val fontSize = when (level) {
        1 -> 22.sp
        2 -> 18.sp
        else -> 16.sp
    }
    val fontWeight = FontWeight.Bold
    val color = if (level == 3) Color(0xFFC8A5E7) else Color.White
    Text(
        text = text,
        modifier = Modifier.fillMaxWidth(),
        color = color,
        fontSize = fontSize,
        fontWeight = fontWeight,
        softWrap = true,
    )
}
