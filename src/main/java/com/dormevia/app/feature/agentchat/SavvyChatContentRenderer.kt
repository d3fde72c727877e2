/*
 * Renders an assistant chat message as Compose UI. While streaming, the text is split into a
 * settled part and an unfinished last line. SavvyChatContentParser turns the settled part into
 * heading, line and question blocks, each drawn as its own composable in a column spaced 8dp
 * apart. A line with an agent id that ListedAgents resolves gets a card whose avatar and Try
 * button call one remembered callback. Line text and the streaming tail pass through a small
 * bold-and-link pass, and the tail is drawn after the blocks next to StreamingCursor.
 */
package com.dormevia.app.feature.agentchat

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.dormevia.app.core.agents.ListedAgents
import com.dormevia.app.ui.theme.DashboardTheme

@Composable
fun SavvyChatContentView(
    content: String,
    isStreaming: Boolean = false,
    onQuestionTap: ((String) -> Unit)? = null,
    onAgentClick: ((ListedAgents.Entry) -> Unit)? = null,
    modifier: Modifier = Modifier
) {
    // While streaming, the last (possibly incomplete) line is kept out of the parse and
    // rendered as a separate inline tail next to the cursor.
    val (stableContent, tailLine) = remember(content, isStreaming) {
        // When the message is complete or empty, everything counts as settled and there is no
        // tail.
        if (!isStreaming || content.isEmpty()) {
            content to ""
        } else {
            // The split happens at the last newline. For "a\nb\nc", idx is 3, so the settled part
            // is "a\nb" and the tail is "c". Text with no newline is all tail, leaving the settled
            // part empty. Text ending in "\n" leaves an empty tail.
            val idx = content.lastIndexOf('\n')
            if (idx < 0) {
                "" to content
            } else {
                content.substring(0, idx) to content.substring(idx + 1)
            }
        }
    }
    // Keyed only on the settled text, so parsing reruns only when a newline completes a line, not
    // on each token that extends the tail.
    val blocks = remember(stableContent) {
        SavvyChatContentParser.parse(stableContent)
    }
    Column(
        modifier = modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalAlignment = Alignment.Start
    ) {
        blocks.forEach { block ->
            when (block) {
                is SavvyChatContentParser.Block.Heading -> {
                    SavvyHeadingBlock(level = block.level, text = block.text)
                }
                is SavvyChatContentParser.Block.Line -> {
                    // Group this line's agent card with its text.
                    Column(
                        verticalArrangement = Arrangement.spacedBy(8.dp),
                        horizontalAlignment = Alignment.Start
                    ) {
                        SavvyInlineText(text = block.text)
                        // A card appears only if the id resolves to an entry and onAgentClick is
                        // non-null; otherwise the line shows text alone.
                        block.agentId?.let { id ->
                            ListedAgents.entry(id)?.let { entry ->
                                if (onAgentClick != null) {
                                    // Keyed on both the callback and the entry, so the lambda
                                    // passed to the card keeps its identity across recompositions
                                    // until either changes.
                                    val onTry = remember(onAgentClick, entry) {
                                        { onAgentClick(entry) }
                                    }
                                    AgentIdPopoverCard(entry = entry, onTry = onTry)
                                }
                            }
                        }
                    }
                }
                is SavvyChatContentParser.Block.Question -> {
                    val text = block.text
                    // The row's clickable is disabled when onQuestionTap is null, so this lambda
                    // only runs when a handler exists.
                    val onClick: () -> Unit = remember(onQuestionTap, block) {
                        { onQuestionTap?.invoke(block.text) }
                    }
                    val row = Modifier
                        .fillMaxWidth()
                        .background(
                            color = Color.White.copy(alpha = 0.06f),
                            shape = RoundedCornerShape(10.dp)
                        )
                        .clickable(enabled = onQuestionTap != null, onClick = onClick)
                        .padding(horizontal = 12.dp, vertical = 8.dp)
                    Text(
                        text = text,
                        modifier = row,
                        color = DashboardTheme.accentStrong,
                        fontSize = 13.sp
                    )
                }
            }
        }
        // A non-empty tail is shown inline with the cursor. If the tail is empty but text exists,
        // for example when it ends in a newline, the cursor appears alone. A streaming message
        // with no text shows no cursor.
        if (isStreaming && tailLine.isNotEmpty()) {
            Row(
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                SavvyInlineText(tailLine)
                StreamingCursor()
            }
        } else if (isStreaming && content.isNotEmpty()) {
            StreamingCursor()
        }
    }
}

@Composable
private fun SavvyHeadingBlock(level: Int, text: String) {
    // Level 1 maps to 22sp and level 2 to 18sp; any other value, including 0 or negative, falls
    // back to 16sp.
    val size = when (level) {
        1 -> 22.sp
        2 -> 18.sp
        else -> 16.sp
    }
    val color = when (level) {
        1 -> Color.White
        2 -> Color(0xFFEAEAEA)
        else -> SavvyHeadingPurple
    }
    // Level 1 gets 4dp of top padding and deeper levels 8dp, adding to the column's 8dp spacing.
    Text(
        text = text,
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = if (level >= 2) 8.dp else 4.dp),
        color = color,
        fontSize = size,
        fontWeight = FontWeight.Bold,
        softWrap = true
    )
}

@Composable
private fun SavvyInlineText(text: String, modifier: Modifier = Modifier) {
    // Cached per text, so unchanged lines are not rescanned on recomposition.
    val annotated = remember(text) { savvyInlineMarkdown(text) }
    Text(
        text = annotated,
        modifier = modifier,
        color = SavvyBodyColor,
        fontSize = 14.sp,
        lineHeight = 20.sp
    )
}

/**
 * Scans left to right, appending styled spans for matched markers. An unmatched "**" or "[" is
 * appended as a literal character and the scan moves on by one.
 */
private fun savvyInlineMarkdown(source: String): AnnotatedString = buildAnnotatedString {
    // Minimal inline Markdown: **bold** and [label](url) links (only the label is shown).
    var i = 0
    while (i < source.length) {
        if (source.startsWith("**", i)) {
            // The search starts past the opening marker, so a found index is always greater than
            // i. Only a -1 result fails. For "**hi** x", end is 4, "hi" is appended in bold and i
            // jumps to 6.
            val end = source.indexOf("**", startIndex = i + 2)
            if (end > i) {
                pushStyle(
                    SpanStyle(color = Color.White, fontWeight = FontWeight.Bold)
                )
                append(source.substring(i + 2, end))
                pop()
                i = end + 2
                continue
            }
            append(source[i])
            i++
            continue
        }
        if (source.startsWith("[", i)) {
            val close = source.indexOf(']', startIndex = i)
            // A link needs "(" directly after "]" and a later ")". For "[Docs](u) x", close is 5,
            // paren is 6 and endParen is 8, so "Docs" is styled and i becomes 9. In "[a] (b)" the
            // space makes paren equal close + 2, so "[" is kept literally.
            val paren = if (close > i) source.indexOf('(', startIndex = close) else -1
            val endParen = if (paren > close) source.indexOf(')', startIndex = paren) else -1
            if (close > i && paren == close + 1 && endParen > paren) {
                val label = source.substring(i + 1, close)
                pushStyle(
                    SpanStyle(
                        color = SavvyHeadingPurple,
                        textDecoration = TextDecoration.Underline
                    )
                )
                // Only the label is appended; the URL text is dropped and no link annotation is
                // attached.
                append(label)
                pop()
                i = endParen + 1
                continue
            }
            append(source[i])
            i++
            continue
        }
        append(source[i])
        i++
    }
}

@Composable
fun AgentIdPopoverCard(
    entry: ListedAgents.Entry,
    onTry: () -> Unit,
    modifier: Modifier = Modifier
) {
    // Compact agent pill: avatar, name with optional description, and a "Try" button.
    val row = modifier
        .fillMaxWidth()
        .background(AgentCardBg, RoundedCornerShape(12.dp))
        .border(1.dp, AgentCardBorder, RoundedCornerShape(12.dp))
        .padding(horizontal = 12.dp, vertical = 6.dp)

    Row(
        modifier = row,
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The avatar uses the same onTry as the Try button, so tapping either triggers the same
        // action.
        AgentAvatar(
            icon = entry.icon,
            agentId = entry.agentId,
            modifier = Modifier
                .size(32.dp)
                .clickable(onClick = onTry)
        )
        // weight(1f) gives the text column the width left after the avatar and button, and widthIn
        // caps it at 220dp.
        Column(
            modifier = Modifier
                .weight(1f)
                .widthIn(max = 220.dp),
            verticalArrangement = Arrangement.spacedBy(1.dp),
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                text = entry.name,
                color = Color.White,
                fontSize = 12.sp,
                fontWeight = FontWeight.Bold,
                lineHeight = 14.sp,
                maxLines = 1
            )
            // The description is optional; when cardDescription returns null, only the one-line
            // name is shown.
            ListedAgents.cardDescription(entry)?.let { description ->
                Text(
                    text = description,
                    color = DashboardTheme.textMuted,
                    fontSize = 10.sp,
                    lineHeight = 12.sp,
                    maxLines = 3
                )
            }
        }
        Text(
            text = "Try",
            modifier = Modifier
                .clip(RoundedCornerShape(16.dp))
                .background(AgentTryPurple)
                .clickable(onClick = onTry)
                .padding(horizontal = 12.dp, vertical = 4.dp),
            color = Color.White,
            fontSize = 12.sp,
            fontWeight = FontWeight.Bold
        )
    }
}

/**
 * Color constants used by the heading, body text, link and agent card styling above.
 */
private val SavvyHeadingPurple = Color(0xFFC8A5E7)
private val SavvyBodyColor = Color(0xFFE0E0E0)
private val AgentCardBg = Color(0xFF140F32).copy(alpha = 0.95f)
private val AgentCardBorder = Color(0xFFAF9CFD).copy(alpha = 0.2f)
private val AgentTryPurple = Color(0xFF6235D0)
