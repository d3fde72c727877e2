/*
 * Shows a release's title, version label and bulleted item list in a dark modal bottom sheet.
 * Three paths close it, and each one calls the same onDismiss: swiping down or tapping outside the
 * sheet, the "Close" text, and the "Got it" pill. The only state held here is the sheet state and
 * the scroll position, both created with remember inside the composition.
 */
package com.dormevia.app.feature.account

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.dormevia.app.core.config.ReleaseNotesService
import com.dormevia.app.core.crash.TrackCrashlyticsScreen
import com.dormevia.app.ui.components.GlassPanel
import com.dormevia.app.ui.components.GradientTitleText
import com.dormevia.app.ui.theme.DashboardTheme

/**
 * “Release notes” bottom sheet.
 * Shows the current release's title + bulleted what's-new list with a "Close" header, a
 * gradient title + version label, a GlassPanel bullet list, and a full-width "Got it" CTA.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ReleaseNotesSheet(entry: ReleaseNotesService.Entry, versionLabel: String, onDismiss: () -> Unit) {
    // Dark sheet background.
    val sheetContainer = Color(0xFF050709)
    // With skipPartiallyExpanded set to false, the sheet can rest half-open before it is dragged
    // to full height.
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = false)
    TrackCrashlyticsScreen("ReleaseNotes")

    // Nothing here calls sheetState.hide(), so the sheet stays on screen until the caller stops
    // composing it from onDismiss. A null dragHandle drops the default grab bar, which leaves
    // "Close" and "Got it" as the visible ways to dismiss.
    ModalBottomSheet(
        onDismissRequest = onDismiss,
        sheetState = sheetState,
        containerColor = sheetContainer,
        dragHandle = null,
    ) {
        // The scroll modifier comes before the padding, so the 20dp inset scrolls along with the
        // content. A long items list scrolls inside the sheet instead of being clipped.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .verticalScroll(rememberScrollState())
                .padding(20.dp),
            verticalArrangement = Arrangement.spacedBy(20.dp),
        ) {
            // Top bar: Close (left) + centered title.
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Tapping "Close" calls onDismiss directly with no hide animation, the same as the
                // "Got it" pill.
                Text(
                    "Close",
                    color = DashboardTheme.accentStrong, fontSize = 15.sp, fontWeight = FontWeight.Medium,
                    modifier = Modifier.clickable(onClick = onDismiss),
                )
                // The title is shown here and again as the gradient heading below.
                Text(entry.title, color = Color.White, fontSize = 17.sp, fontWeight = FontWeight.SemiBold)
                // This empty 48dp box balances the "Close" text under SpaceBetween. The title is
                // only truly centered when "Close" is also about 48dp wide.
                Box(Modifier.size(48.dp))
            }

            Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                GradientTitleText(entry.title, fontSize = 22.sp)
                Text(versionLabel, color = DashboardTheme.textMuted, fontSize = 13.sp, fontWeight = FontWeight.Medium)
            }

            GlassPanel(Modifier, 20.dp, 16.dp, true) {
                Column(verticalArrangement = Arrangement.spacedBy(14.dp)) {
                    // If items is empty, the glass panel still draws but holds no rows.
                    entry.items.forEach { item ->
                        Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
                            // The 6dp top offset lines the dot up with the first line of the 14sp
                            // text. Top alignment keeps it there when an item wraps onto several
                            // lines.
                            Box(Modifier.padding(top = 6.dp).size(6.dp).background(DashboardTheme.accentStrong, CircleShape))
                            // weight(1f) gives the text all the width left after the dot, so long
                            // items wrap instead of pushing past the row.
                            Text(item, color = DashboardTheme.textPrimary, fontSize = 14.sp, modifier = Modifier.weight(1f))
                        }
                    }
                }
            }

            // Full-width white "Got it" pill.
            Text(
                "Got it",
                color = Color(0xFF111827), fontSize = 15.sp, fontWeight = FontWeight.ExtraBold,
                textAlign = TextAlign.Center,
                modifier = Modifier
                    .fillMaxWidth()
                    .height(44.dp)
                    .clip(CircleShape)
                    .background(Color.White)
                    .clickable(onClick = onDismiss)
                    .padding(vertical = 12.dp),
            )
        }
    }
}
