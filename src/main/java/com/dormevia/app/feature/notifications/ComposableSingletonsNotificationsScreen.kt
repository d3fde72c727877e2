/*
 * Stores two reusable lazy-list item lambdas: a centered white progress spinner row and a fixed
 * bottom gap. Because they are object properties, each lambda is created once and shared by every
 * caller.
 */
package com.dormevia.app.feature.notifications

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

object ComposableSingletonsNotificationsScreen {
  internal val loadingMoreIndicator: @Composable() (LazyItemScope.() -> Unit) = {
    Box(modifier = Modifier.fillMaxWidth().padding(vertical = 12.dp), contentAlignment = Alignment.Center) {
      // The 22dp spinner sits in a full-width row padded 12dp above and below, so the row is about
      // 46dp tall.
      CircularProgressIndicator(modifier = Modifier.size(22.dp), color = Color.White, strokeWidth = 2.dp)
    }
  }
  internal val bottomSpacer: @Composable() (LazyItemScope.() -> Unit) = {
    Spacer(modifier = Modifier.height(24.dp))
  }

}
