/*
 * Provides the shared building blocks of the in-chat tool panels: the card frame, a row of
 * selectable chips, a decimal amount field, a row of percentage shortcuts, a status line and a
 * full-width primary button. Chips report only their index, so callers map it back to their own
 * list, and the percent row is a chip row with no selection. A status line renders nothing for
 * null or blank text. The button shows a spinner while busy and is disabled then.
 */
package com.dormevia.app.feature.agentchat

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dormevia.app.ui.theme.DashboardTheme

/** Frame of an in-chat tool panel: title, optional subtitle, then the panel's own content. */
@Composable
fun AgentToolShellCard(
    title: String,
    subtitle: String? = null,
    modifier: Modifier = Modifier,
    content: @Composable ColumnScope.() -> Unit,
) {
    // Fills the width with a 12dp rounded glass surface and a matching 1dp border. Children are
    // spaced 8dp apart.
    Column(
        modifier = modifier
            .fillMaxWidth()
            .background(DashboardTheme.glassSurface, RoundedCornerShape(12.dp))
            .border(1.dp, DashboardTheme.glassBorder, RoundedCornerShape(12.dp))
            .padding(12.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        Text(title, color = DashboardTheme.textPrimary, fontWeight = FontWeight.SemiBold, fontSize = 14.sp)
        // Only a null subtitle is skipped. An empty string still adds a text and its spacing.
        subtitle?.let { Text(it, color = DashboardTheme.textMuted, fontSize = 12.sp) }
        // The content runs in the same Column, so its children share the title's 8dp spacing.
        content()
    }
}

/**
 * Draws one pill per label and reports the tapped index. A selectedIndex outside the labels, such
 * as -1 from a failed indexOf, highlights none.
 */
@Composable
internal fun ToolChoiceRow(labels: List<String>, selectedIndex: Int, onSelect: (Int) -> Unit) {
    // Scrolls horizontally, so many or long labels stay on one line.
    Row(Modifier.horizontalScroll(rememberScrollState()), horizontalArrangement = Arrangement.spacedBy(6.dp)) {
        labels.forEachIndexed { i, label ->
            Text(
                label,
                modifier = Modifier
                    .background(
                        if (i == selectedIndex) Color.White.copy(alpha = 0.18f) else Color.White.copy(alpha = 0.06f),
                        CircleShape,
                    )
                    .clickable { onSelect(i) }
                    .padding(horizontal = 10.dp, vertical = 6.dp),
                color = DashboardTheme.textPrimary,
                fontSize = 12.sp,
            )
        }
    }
}

@Composable
internal fun ToolAmountField(
    value: String,
    onValueChange: (String) -> Unit,
    enabled: Boolean = true,
    shape: Shape = RoundedCornerShape(10.dp),
    modifier: Modifier = Modifier,
) {
    // The decimal keyboard only shapes the on-screen keys. Every text reaches onValueChange
    // unfiltered, so the caller parses and validates it.
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        modifier = modifier.fillMaxWidth(),
        enabled = enabled,
        singleLine = true,
        placeholder = { Text("0") },
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
        shape = shape,
        colors = OutlinedTextFieldDefaults.colors(
            focusedTextColor = Color.White,
            unfocusedTextColor = Color.White,
            focusedBorderColor = DashboardTheme.accentStrong,
            unfocusedBorderColor = DashboardTheme.glassBorder,
        ),
    )
}

@Composable
internal fun ToolPercentRow(onPercent: (Double) -> Unit) {
    // Maps the tapped index to a fraction: "50%" gives 0.5 and "Max" gives 1.0. Passing -1 keeps
    // every chip unhighlighted, so the chips act as one-shot buttons.
    ToolChoiceRow(listOf("25%", "50%", "75%", "Max"), -1) { i -> onPercent(listOf(0.25, 0.5, 0.75, 1.0)[i]) }
}

@Composable
internal fun ToolStatus(text: String?, isError: Boolean = false) {
    // Null, empty or whitespace-only text emits nothing, so it takes no space in the parent's
    // spacing either.
    if (text.isNullOrBlank()) return
    // Non-error text is green.
    Text(text, color = if (isError) DashboardTheme.moneyRed else DashboardTheme.moneyGreen, fontSize = 12.sp)
}

@Composable
internal fun ToolButton(label: String, enabled: Boolean, busy: Boolean = false, onClick: () -> Unit) {
    // Being busy also disables the button, so a running action can't be started twice.
    Button(
        onClick = onClick,
        enabled = enabled && !busy,
        modifier = Modifier.fillMaxWidth(),
        colors = ButtonDefaults.buttonColors(containerColor = Color.White, contentColor = Color.Black),
    ) {
        // The spinner replaces the label, so the button keeps its size while busy.
        if (busy) CircularProgressIndicator(Modifier.size(16.dp), color = Color.Black, strokeWidth = 2.dp)
        else Text(label, fontWeight = FontWeight.SemiBold)
    }
}
