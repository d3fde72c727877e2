/*
 * Renders a small subset of Markdown as styled Compose text. MarkdownText caches the result of
 * parseSimpleMarkdown, keyed on the source and colour, then hands it to a Text that uses
 * bodyMedium tinted with that colour. The parser scans left to right and turns each recognised
 * span into a styled run. Links get an underline, the accent colour and a "URL" string annotation
 * over their label; anything unmatched is copied through literally.
 */
package com.dormevia.app.ui.components

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration

import com.dormevia.app.ui.theme.DashboardTheme

@Composable
fun MarkdownText(
    markdown: String,
    color: Color = DashboardTheme.textPrimary,
    modifier: Modifier = Modifier
) {
    // Parsing reruns only when markdown or color changes; a theme change that alters
    // DashboardTheme colours alone does not invalidate the cache.
    val annotated = remember(markdown, color) { parseSimpleMarkdown(markdown, color) }
    Text(
        text = annotated,
        modifier = modifier,
        style = MaterialTheme.typography.bodyMedium.copy(color = color)
    )
}

/**
 * Spans do not nest, because the inner text of every span is appended raw: "**a *b***" yields a
 * bold run "a *b" followed by a literal "*".
 */
private fun parseSimpleMarkdown(source: String, baseColor: Color): AnnotatedString {
    // Supports: **bold**, *italic*, `code`, and [text](url) (text is styled and tagged with a "URL" annotation)
    return buildAnnotatedString {
        // Base colour wraps the whole output and is closed by the final pop.
        pushStyle(SpanStyle(color = baseColor))
        var i = 0
        while (i < source.length) {
            when {
                source.startsWith("**", i) -> {
                    // Closing search starts past the opener, so a found end is always at least i +
                    // 2 and "end > i" only rejects -1; "**a**" gives end 3, appends "a" and moves
                    // i to 5.
                    val end = source.indexOf("**", i + 2)
                    if (end > i) {
                        pushStyle(SpanStyle(color = baseColor, fontWeight = FontWeight.Bold))
                        append(source.substring(i + 2, end))
                        pop()
                        i = end + 2
                    } else {
                        // An unclosed "**" emits one '*' and rescans at the next char, where the
                        // remaining '*' is tried as italic.
                        append(source[i]); i++
                    }
                }
                source.startsWith("*", i) && !source.startsWith("**", i) -> {
                    val end = source.indexOf('*', i + 1)
                    if (end > i) {
                        pushStyle(SpanStyle(color = baseColor, fontStyle = FontStyle.Italic))
                        append(source.substring(i + 1, end))
                        pop()
                        i = end + 1
                    } else {
                        append(source[i]); i++
                    }
                }
                // Code spans ignore baseColor and use the accent colour with a monospace font.
                source.startsWith("`", i) -> {
                    val end = source.indexOf('`', i + 1)
                    if (end > i) {
                        pushStyle(SpanStyle(fontFamily = FontFamily.Monospace, color = DashboardTheme.accentStrong))
                        append(source.substring(i + 1, end))
                        pop()
                        i = end + 1
                    } else {
                        append(source[i]); i++
                    }
                }
                source.startsWith("[", i) -> {
                    val closeBracket = source.indexOf(']', i)
                    val openParen = if (closeBracket > i) source.indexOf('(', closeBracket) else -1
                    val closeParen = if (openParen > closeBracket) source.indexOf(')', openParen) else -1
                    // Requires "(" immediately after "]"; for "[a](b)" closeBracket is 2,
                    // openParen 3 and closeParen 5, so "a" is linked to "b".
                    if (closeBracket > i && openParen == closeBracket + 1 && closeParen > openParen) {
                        val label = source.substring(i + 1, closeBracket)
                        val url = source.substring(openParen + 1, closeParen)
                        // The builder length before appending marks where the label begins, so the
                        // annotation covers exactly the label.
                        val start = length
                        pushStyle(
                            SpanStyle(
                                color = DashboardTheme.accentStrong,
                                textDecoration = TextDecoration.Underline
                            )
                        )
                        append(label)
                        pop()
                        // Readers can find the URL by the "URL" tag over the clicked offset; the
                        // label itself is only styled, not clickable.
                        addStringAnnotation(tag = "URL", annotation = url, start = start, end = length)
                        i = closeParen + 1
                    } else {
                        append(source[i]); i++
                    }
                }
                // Newlines are copied unchanged, with the same effect as the default branch.
                source[i] == '\n' -> {
                    append("\n"); i++
                }
                else -> {
                    append(source[i]); i++
                }
            }
        }
        pop()
    }
}
