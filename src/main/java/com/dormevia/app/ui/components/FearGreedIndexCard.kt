package com.dormevia.app.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dormevia.app.ui.theme.DashboardTheme
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Today's crypto fear and greed score with yesterday, last week, last month and the range high and low. */
@Composable
fun FearGreedIndexCard(title: String, modifier: Modifier = Modifier) {
    val score = remember { mutableIntStateOf(0) }
    val label = remember { mutableStateOf("") }
    val historical = remember { mutableStateOf<List<Triple<String, Int, String>>>(emptyList()) }
    val ath = remember { mutableStateOf<Pair<Int, String>?>(null) }
    val atl = remember { mutableStateOf<Pair<Int, String>?>(null) }
    val isLoading = remember { mutableStateOf(true) }
    LaunchedEffect(Unit) {
        withContext(Dispatchers.IO) { loadFearGreedIndex(score, label, historical, ath, atl, isLoading) }
    }
    FigmaGlassCard(modifier = modifier) {
        Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
            GradientTitleText(title, 14.sp)
            if (isLoading.value) {
                SkeletonBox(Modifier.fillMaxWidth().height(60.dp))
            } else {
                Text("${score.intValue}", color = Color.White, fontSize = 28.sp, fontWeight = FontWeight.Bold)
                Text(label.value, color = DashboardTheme.accentStrong, fontSize = 13.sp)
                historical.value.forEach { (period, value, classification) -> FearGreedRow(period, "$value · $classification") }
                ath.value?.let { (value, classification) -> FearGreedRow("High", "$value · $classification") }
                atl.value?.let { (value, classification) -> FearGreedRow("Low", "$value · $classification") }
            }
        }
    }
}

@Composable
private fun FearGreedRow(name: String, value: String) {
    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
        Text(name, color = DashboardTheme.textMuted, fontSize = 12.sp)
        Text(value, color = Color.White, fontSize = 12.sp)
    }
}
