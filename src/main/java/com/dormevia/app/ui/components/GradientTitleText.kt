package com.dormevia.app.ui.components

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.sp

/** A title painted with a horizontal gradient, white to grey unless [colors] says otherwise. */
@Composable
fun GradientTitleText(
    text: String,
    fontSize: TextUnit = 16.sp,
    modifier: Modifier = Modifier,
    fontWeight: FontWeight = FontWeight.SemiBold,
    colors: List<Color> = GradientTitleStyle.Default,
) {
    Text(
        text = text,
        modifier = modifier,
        style = TextStyle(brush = Brush.horizontalGradient(colors), fontSize = fontSize, fontWeight = fontWeight),
    )
}
