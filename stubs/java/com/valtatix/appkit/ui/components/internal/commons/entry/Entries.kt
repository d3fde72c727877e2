// Stand-in for the wallet-connection SDK's action rows (com.valtatix.appkit.ui), which no registry serves.
// (Not named ActionEntry.kt: the fragment ComposableSingletons$ActionEntryKt owns that class name.)
package com.valtatix.appkit.ui.components.internal.commons.entry

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.valtatix.appkit.ui.components.internal.commons.CopyIcon

@Composable
fun ActionEntry(
    text: String,
    icon: (@Composable (Color) -> Unit)? = null,
    isEnabled: Boolean = true,
    onClick: () -> Unit,
) {
    val color = if (isEnabled) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.outline
    Row(
        Modifier.fillMaxWidth().clickable(enabled = isEnabled, onClick = onClick).padding(12.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp, Alignment.CenterHorizontally),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        icon?.invoke(color)
        Text(text, color = color)
    }
}

@Composable
fun CopyActionEntry(isEnabled: Boolean = true, onClick: () -> Unit) =
    ActionEntry("Copy link", icon = { CopyIcon(tint = it) }, isEnabled = isEnabled, onClick = onClick)
