package com.dormevia.app.core.state

import android.app.Activity
import android.content.Context

/**
 * The chat is kept while the activity changes configuration or finishes. Non-Activity contexts
 * always close it.
 */
internal fun shouldCloseAgentChatOnDismiss(context: Context): Boolean {
    val activity = context as? Activity ?: return true
    return !activity.isChangingConfigurations && !activity.isFinishing
}
