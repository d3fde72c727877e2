/*
 * Renders the feedback controls under an agent chat message and its relative timestamp label. The
 * feedback row shows thumbs-up and thumbs-down icons and hides the opposite thumb once the message
 * records "up" or "down". A first thumbs-down tap swaps the row for an inline comment field.
 * Results leave only through the onFeedback callback, and the row itself holds only transient
 * input state.
 */
package com.dormevia.app.feature.agentchat

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.dormevia.app.ui.components.BWImage
import com.dormevia.app.ui.theme.DashboardTheme

/**
 * When onFeedback is null, neither thumb is shown, so the row shows nothing unless the comment
 * input is already open.
 */
@Composable
fun AgentChatFeedbackRow(
    message: AgentChatMessage,
    onFeedback: ((liked: Boolean, comment: String) -> Unit)?,
    modifier: Modifier = Modifier,
) {
    // Both states are remembered per message.id, so reusing this composable for another message
    // resets the input instead of carrying over half-typed text.
    var showNegativeFeedbackInput by remember(message.id) { mutableStateOf(false) }
    var feedbackContent by remember(message.id) { mutableStateOf("") }

    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        // While the comment input is open, it replaces the thumb row entirely rather than
        // appearing beside it.
        if (showNegativeFeedbackInput) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(10.dp))
                    .background(Color.White.copy(alpha = 0.08f))
                    .padding(horizontal = 10.dp, vertical = 8.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                BWImage(
                    path = "v3/thumb_down_selected",
                    modifier = Modifier.size(20.dp),
                )
                BasicTextField(
                    value = feedbackContent,
                    onValueChange = { feedbackContent = it },
                    modifier = Modifier.weight(1f),
                    textStyle = TextStyle(
                        color = Color.White,
                        fontSize = 13.sp,
                    ),
                    decorationBox = { innerTextField ->
                        Box {
                            // Placeholder while nothing has been typed
                            if (feedbackContent.isEmpty()) {
                                Text(
                                    text = "Your Feedback",
                                    color = DashboardTheme.textMuted,
                                    fontSize = 13.sp,
                                )
                            }
                            // The inner field is drawn after the placeholder in the same Box, so
                            // the placeholder sits beneath the editable text.
                            innerTextField()
                        }
                    },
                    cursorBrush = SolidColor(DashboardTheme.accentStrong)
                )
                BWImage(
                    path = "v3/icon/send",
                    modifier = Modifier
                        .size(20.dp)
                        .clickable {
                            // Sends liked = false with whatever was typed, possibly an empty
                            // string, then closes and clears the input; with a null callback the
                            // tap still closes the input.
                            onFeedback?.invoke(false, feedbackContent)
                            showNegativeFeedbackInput = false
                            feedbackContent = ""
                        },
                )
            }
        } else {
            Row(
                horizontalArrangement = Arrangement.spacedBy(4.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // For example, feedback "up" shows only the selected up thumb, "down" shows only
                // the down thumb, and any other value shows both unselected.
                if (onFeedback != null && message.feedback != "down") {
                    // Tapping up always sends (true, ""), even when the message is already marked
                    // up.
                    FeedbackThumb(
                        selectedPath = "v3/thumb_up_selected",
                        defaultPath = "v3/thumb_up_default",
                        selected = message.feedback == "up",
                        onClick = { onFeedback(true, "") },
                    )
                }
                if (onFeedback != null && message.feedback != "up") {
                    FeedbackThumb(
                        selectedPath = "v3/thumb_down_selected",
                        defaultPath = "v3/thumb_down_default",
                        selected = message.feedback == "down",
                        onClick = {
                            if (message.feedback == "down") {
                                // An already-selected down thumb sends (false, "") straight away
                                // instead of reopening the comment input.
                                onFeedback(false, "")
                            } else {
                                // A fresh thumbs-down sends nothing yet; the callback fires only
                                // when the send icon in the input is tapped.
                                showNegativeFeedbackInput = true
                            }
                        },
                    )
                }
            }
        }
    }
}

@Composable
private fun FeedbackThumb(
    selectedPath: String,
    defaultPath: String,
    selected: Boolean,
    onClick: () -> Unit,
) {
    // Only the asset path changes with selection; the size and click handling stay the same for
    // both states.
    val assetName = if (selected) selectedPath else defaultPath
    BWImage(
        path = assetName,
        modifier = Modifier
            .size(24.dp)
            .clickable { onClick() },
    )
}

@Composable
fun AgentChatTimestamp(timestampMs: Long, modifier: Modifier = Modifier) {
    // Text comes from AgentChatPcLogic.formatRelativeTime, drawn small and grey at 60% alpha.
    Text(
        text = AgentChatPcLogic.formatRelativeTime(timestampMs),
        color = Color(0xFF9098A0).copy(alpha = 0.6f),
        fontSize = 10.sp,
        modifier = modifier,
    )
}
