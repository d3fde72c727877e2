/*
 * Supplies two fixed composable lambdas for dashboard slots: an outward-link icon and a small bold
 * text label. As object members, each lambda is one instance that every reference shares.
 */
package com.dormevia.app.ui.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.OpenInNew
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

object ComposableSingletonsDashboardUIComponents {
    /**
     * The description "Activity" is what accessibility services read out for this icon.
     */
    val activityIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.AutoMirrored.Filled.OpenInNew,
            contentDescription = "Activity",
            tint = Color(0xFF6E7589),
        )
    }
    /**
     * The RowScope receiver means this can only fill Row-scoped content slots.
     */
    val learnAboutAgentsLabel: @Composable RowScope.() -> Unit = {
        Text(
            "Learn About Agents",
            fontSize = 12.sp,
            fontWeight = FontWeight.SemiBold,
        )
    }
}
