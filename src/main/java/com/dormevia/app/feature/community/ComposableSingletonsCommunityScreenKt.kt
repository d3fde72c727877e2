/*
 * Keeps composable lambdas in one object, so list and button slots reuse the same instances on
 * every recomposition: a skeleton row for loading lists, the live list header, and the Create
 * Agent button's content.
 */
package com.dormevia.app.feature.community

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/**
 * skeletonItem ignores its Int index, so every placeholder row looks the same; the button content
 * targets a RowScope slot, placing the 17 dp icon, a 6 dp spacer and the bold text side by side.
 */
internal object ComposableSingletonsCommunityScreenKt {
  // Placeholder row shown for each item while a list is loading
  internal val skeletonItem: @Composable LazyItemScope.(Int) -> Unit = {
    CommunitySkeleton()
  }

  // Header of the live activity list
  internal val latestActionsHeader: @Composable LazyItemScope.() -> Unit = {
    SectionTitle("Latest Agent Actions", "Real-time community activity")
  }

  // Content of the "Create Agent" button
  internal val createAgentButtonContent: @Composable RowScope.() -> Unit = {
    Icon(Icons.Default.Add, contentDescription = null, modifier = Modifier.size(17.dp))
    Spacer(Modifier.width(6.dp))
    Text(
       "Create Agent",
       fontWeight = FontWeight.Bold
    )
  }
}
