/*
 * Renders one chat message's text in Compose. It picks one of four outputs: a typing animation, an
 * empty typing placeholder, an agent-aware Savvy view, or a column of blocks parsed from the
 * content. ParsedChatContent both detects markdown tables and splits the text into heading,
 * paragraph, table and question blocks. While streaming, the parsed blocks are skipped and the raw
 * text is shown with a cursor after it. Once streaming stops, the blocks replace it.
 */
package com.dormevia.app.feature.agentchat

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dormevia.app.core.agents.ListedAgents
import com.dormevia.app.ui.components.MarkdownText
import com.dormevia.app.ui.theme.DashboardTheme

/**
 * Default colour for paragraph text and for the raw text shown while streaming.
 */
private val AssistantMessageColor = Color(0xFFAEB9E1)

@Composable
fun ChatMessageContent(
    content: String,
    isStreaming: Boolean = false,
    useTypingAnimation: Boolean = false,
    isSavvyAgent: Boolean = false,
    onQuestionTap: ((String) -> Unit)? = null,
    onAgentClick: ((ListedAgents.Entry) -> Unit)? = null,
    followUpPromptStyle: Boolean = false,
    onTypingComplete: (() -> Unit)? = null,
    modifier: Modifier = Modifier
) {
    when {
        // The typing animation runs only once streaming has ended, and it forwards TypingText's
        // completion to onTypingComplete when one is given.
        useTypingAnimation && !isStreaming -> {
            TypingText(
                content,
                onComplete = { onTypingComplete?.invoke() }
            )
        }
        // Streaming with no text yet shows an empty TypingText as a placeholder instead of an
        // empty column.
        isStreaming && content.isEmpty() -> {
            TypingText("")
        }
        else -> {
            val hasMarkdownTable = ParsedChatContent.hasMarkdownTable(content)
            // The Savvy view needs both the flag and an agent-click handler. Content holding a
            // markdown table always takes the generic path, so the table is drawn by
            // ChatMarkdownTableView.
            if (isSavvyAgent && onAgentClick != null && !hasMarkdownTable) {
                SavvyChatContentView(
                    content = content,
                    isStreaming = isStreaming,
                    onQuestionTap = onQuestionTap,
                    onAgentClick = onAgentClick,
                    modifier = modifier.fillMaxWidth()
                )
            } else {
                // Keyed on content alone, since hasMarkdownTable is derived from that same string.
                // Each streamed chunk changes content and triggers a reparse, even though the
                // blocks are not drawn until streaming ends.
                val blocks = remember(content) {
                    ParsedChatContent.parse(content, hasMarkdownTable)
                }
                Column(
                    modifier = modifier.fillMaxWidth(),
                    verticalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    if (!isStreaming) blocks.forEach { block ->
                        when (block) {
                            is ParsedChatContent.Block.Heading -> HeadingBlock(block.level, block.text)
                            is ParsedChatContent.Block.Paragraph -> {
                                // Only the final block counts as last. For example, a paragraph
                                // followed by a question block keeps the assistant colour even
                                // with followUpPromptStyle set.
                                val isLastBlock = blocks.indexOf(block) == blocks.lastIndex
                                MarkdownText(
                                    markdown = block.text,
                                    color = if (followUpPromptStyle && isLastBlock) {
                                        // Dimmed white marks a trailing paragraph as a follow-up
                                        // prompt.
                                        Color.White.copy(alpha = 0.72f)
                                    } else {
                                        AssistantMessageColor
                                    },
                                    modifier = Modifier.fillMaxWidth()
                                )
                            }
                            is ParsedChatContent.Block.Table -> ChatMarkdownTableView(block.model)
                            is ParsedChatContent.Block.Question -> {
                                // The question chip is tappable only when onQuestionTap is
                                // non-null, and a tap passes the block's own text back to the
                                // caller.
                                Text(
                                    text = block.text,
                                    modifier = Modifier
                                        .fillMaxWidth()
                                        .background(
                                            Color.White.copy(alpha = 0.06f),
                                            RoundedCornerShape(10.dp)
                                        )
                                        .clickable(enabled = onQuestionTap != null) {
                                            onQuestionTap?.invoke(block.text)
                                        }
                                        .padding(horizontal = 12.dp, vertical = 8.dp),
                                    color = DashboardTheme.accentStrong,
                                    fontSize = 13.sp
                                )
                            }
                        }
                    }
                    // While streaming, the whole content is drawn in one row with the cursor after
                    // it, in place of the parsed blocks.
                    if (isStreaming && content.isNotEmpty()) {
                        // Row keeps the cursor directly after the streamed text.
                        Row {
                            MarkdownText(
                                markdown = content,
                                color = AssistantMessageColor
                            )
                            StreamingCursor()
                        }
                    }
                }
            }
        }
    }
}
