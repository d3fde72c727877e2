// Stand-in for the wallet-connection SDK's modal button (com.valtatix.appkit.ui), which no registry serves.
package com.valtatix.appkit.ui.components.internal.commons.button

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.height
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

enum class ButtonStyle { ACCOUNT }

enum class ButtonSize(val height: Dp) { M(40.dp) }

/** What a button hands its content: the colour to draw it in. */
class ButtonData(val contentColor: Color)

@Composable
fun StyledButton(
    style: ButtonStyle,
    size: ButtonSize,
    onClick: () -> Unit,
    content: @Composable RowScope.(ButtonData) -> Unit,
) {
    val color = when (style) {
        ButtonStyle.ACCOUNT -> MaterialTheme.colorScheme.primary
    }
    OutlinedButton(onClick = onClick, modifier = Modifier.height(size.height)) { content(ButtonData(color)) }
}
