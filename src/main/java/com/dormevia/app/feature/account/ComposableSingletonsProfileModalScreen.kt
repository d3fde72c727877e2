/*
 * Supplies shared composable lambdas for the profile modal: close and unbind icons, button labels,
 * the delete-account confirmation headline and warning, and a link field. Each is a top-level val,
 * so its lambda is built once and can be passed straight into a slot parameter.
 */
package com.dormevia.app.feature.account

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.foundation.layout.size
import com.dormevia.app.ui.theme.DashboardTheme

/**
 * Alpha 0.72 dims the white tint, so this close icon looks softer than the full-white closeIcon
 * further down.
 */
internal val closeIconDimmed: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.Default.Close,
        contentDescription = "Close",
        tint = Color.White.copy(alpha = 0.72f)
    )
}

/**
 * The RowScope receiver fits a button content slot, and the themed red text marks the action as
 * destructive.
 */
internal val deleteAccountButtonLabel: @Composable RowScope.() -> Unit = {
    Text("Delete Account", color = DashboardTheme.moneyRed)
}

internal val cancelButtonLabel: @Composable RowScope.() -> Unit = {
    Text("Cancel")
}

internal val deleteAccountHeadline: @Composable () -> Unit = {
    Text("Delete Account")
}

internal val deleteAccountWarningText: @Composable () -> Unit = {
    Text("Are you sure you want to delete your account? This action cannot be undone and will permanently delete all your data, including your profile, points, and rewards.")
}

/**
 * The arguments are positional: empty text, a no-op lambda, the "Your Link" label and false, so
 * their meaning follows ProfileTextField's parameter order.
 */
internal val yourLinkTextField: @Composable () -> Unit = {
    ProfileTextField(
        "",
        {},
        "Your Link",
        false
    )
}

/**
 * A fixed 14dp size keeps this icon small enough for a compact unbind control.
 */
internal val unbindIcon: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.Default.Delete,
        contentDescription = "Unbind",
        modifier = Modifier.size(14.dp),
        tint = Color(0xFFFF5A5F)
    )
}

internal val closeIcon: @Composable () -> Unit = {
    Icon(imageVector = Icons.Default.Close, contentDescription = "Close", tint = Color.White)
}
