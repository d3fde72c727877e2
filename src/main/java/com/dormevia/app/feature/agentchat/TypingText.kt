/*
 * Shows agent chat text with two animations and a separate blinking cursor. TypingText keys its
 * state to fullText, so a new string resets the frame counter, the shown prefix and the done flag,
 * and restarts its LaunchedEffect. That effect first steps a "Thinking" label, then reveals the
 * text one character at a time, then calls onComplete. StreamingCursor flips its glyph every 500
 * ms while it stays composed.
 */
package com.dormevia.app.feature.agentchat

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import com.dormevia.app.ui.theme.DashboardTheme
import kotlinx.coroutines.delay

/**
 * Two-phase animation: "Thinking..." delay, then char-by-char typing.
 */
@Composable
fun TypingText(
    fullText: String,
    thinkingDurationMs: Long = 1500,
    typingSpeedMs: Long = 10,
    onComplete: (() -> Unit)? = null,
) {
    var displayed by remember(fullText) { mutableStateOf("") }
    var isThinking by remember(fullText) { mutableStateOf(true) }
    var doneTyping by remember(fullText) { mutableStateOf(false) }

    var thinkingFrame by remember(fullText) { mutableIntStateOf(0) }
    val thinkingFrames = listOf("Thinking...", "Thinking.", "Thinking..")

    LaunchedEffect(fullText) {
        displayed = ""
        doneTyping = false
        isThinking = true
        thinkingFrame = 0

        // The loop waits 450 ms before each deadline check, so the default 1500 ms runs until
        // about 1800 ms, and the frame counter ends at 4.
        val thinkingEnd = System.currentTimeMillis() + thinkingDurationMs
        while (System.currentTimeMillis() < thinkingEnd) {
            delay(450)
            thinkingFrame++
        }
        // Empty text skips typing and the 500 ms pause.
        if (fullText.isEmpty()) {
            isThinking = false
            doneTyping = true
            onComplete?.invoke()
            return@LaunchedEffect
        }
        isThinking = false

        // A 200-character text at 10 ms per step takes at least about 2 s.
        for (i in fullText.indices) {
            displayed = fullText.substring(0, i + 1)
            delay(typingSpeedMs)
        }
        doneTyping = true
        delay(500)
        onComplete?.invoke()
    }

    // Frames wrap modulo 3, so frame 4 shows "Thinking.".
    if (isThinking) {
        Text(
            text = thinkingFrames[thinkingFrame % thinkingFrames.size],
            color = Color(0xFFAF9CFD),
            fontSize = 14.sp,
            fontWeight = FontWeight.SemiBold,
        )
    } else {
        // The block cursor trails the text until the last character is shown.
        Text(
            text = displayed + if (doneTyping) "" else "▌",
            color = Color(0xFFAEB9E1),
            fontSize = 14.sp,
        )
    }
}

@Composable
fun StreamingCursor() {
    var visible by remember { mutableStateOf(true) }
    LaunchedEffect(Unit) {
        while (true) {
            delay(500)
            visible = !visible
        }
    }
    Text(
        text = if (visible) "▌" else " ",
        color = DashboardTheme.accentStrong,
        fontWeight = FontWeight.Bold,
    )
}
