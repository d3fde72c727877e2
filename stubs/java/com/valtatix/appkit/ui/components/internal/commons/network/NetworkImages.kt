// Stand-in for the wallet-connection SDK's chain images (com.valtatix.appkit.ui), which no registry serves.
// (Not named ChainNetworkIcons.kt: the fragment ComposableSingletons$ChainNetworkIconsKt owns that class name.)
package com.valtatix.appkit.ui.components.internal.commons.network

import android.graphics.drawable.Drawable
import androidx.compose.foundation.Image
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.dp
import com.google.accompanist.drawablepainter.rememberDrawablePainter
import com.valtatix.appkit.ui.components.internal.commons.HexagonShape

@Composable
fun HexagonNetworkImage(name: String, isSelected: Boolean, selectedColor: Color, icon: Drawable?) =
    NetworkImage(name, HexagonShape, if (isSelected) selectedColor else Color.Transparent, icon)

@Composable
fun CircleNetworkImage(name: String, isSelected: Boolean, icon: Drawable?) =
    NetworkImage(name, CircleShape, if (isSelected) MaterialTheme.colorScheme.primary else Color.Transparent, icon)

@Composable
private fun NetworkImage(name: String, shape: Shape, borderColor: Color, icon: Drawable?) {
    Box(Modifier.size(56.dp).border(2.dp, borderColor, shape).clip(shape), Alignment.Center) {
        if (icon != null) Image(rememberDrawablePainter(icon), contentDescription = name, modifier = Modifier.size(48.dp))
        else Text(name.take(2))
    }
}
