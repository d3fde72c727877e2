/*
 * Walks a context's wrapper chain to find the hosting FragmentActivity, if there is one.
 */
package com.dormevia.app.ui.util

import android.content.Context
import android.content.ContextWrapper

import androidx.fragment.app.FragmentActivity

fun Context.findFragmentActivity(): FragmentActivity? {
    var context: Context = this
    // The loop ends at the first base context that is not a wrapper.
    while (context is ContextWrapper) {
        if (context is FragmentActivity) return context
        context = context.baseContext
    }
    return null
}
