/*
 * Holds fixed composable lambdas that call ActionEntry and CopyActionEntry with sample text and
 * no-op click handlers. They cover each entry enabled and disabled, and ActionEntry with and
 * without an icon. Each lambda is wrapped by composableLambdaInstance, which gets the same number
 * as the one in its field name and a false tracking flag.
 */
package com.valtatix.appkit.ui.components.internal.commons.entry

import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.graphics.Color

/**
 * As an object, every field is built once on first access, and later reads return that same lambda
 * instance.
 */
internal object `ComposableSingletons$ActionEntryKt` {
    /**
     * This icon slot takes the tint Color but draws nothing.
     */
    internal val `lambda$-1455225710`: @Composable (Color) -> Unit = composableLambdaInstance(
        -1455225710,
        false,
        @Composable { _: Color -> }
    ) as @Composable (Color) -> Unit

    internal val `lambda$-2074321512`: @Composable () -> Unit = composableLambdaInstance(
        -2074321512,
        false,
        @Composable { ActionEntry("Action without icon", onClick = {}) }
    ) as @Composable () -> Unit

    internal val `lambda$-1127154569`: @Composable () -> Unit = composableLambdaInstance(
        -1127154569,
        false,
        @Composable { ActionEntry("Action without icon", isEnabled = false, onClick = {}) }
    ) as @Composable () -> Unit

    /**
     * Declared above the lambda that uses it because object fields initialize in source order;
     * read any earlier, it would still be null.
     */
    internal val `lambda$-1738335366`: @Composable (Color) -> Unit = composableLambdaInstance(
        -1738335366,
        false,
        @Composable { _: Color -> }
    ) as @Composable (Color) -> Unit

    internal val `lambda$-179987626`: @Composable () -> Unit = composableLambdaInstance(
        -179987626,
        false,
        @Composable { ActionEntry("Action with icon", icon = `lambda$-1738335366`, onClick = {}) }
    ) as @Composable () -> Unit

    internal val `lambda$-791168423`: @Composable (Color) -> Unit = composableLambdaInstance(
        -791168423,
        false,
        @Composable { _: Color -> }
    ) as @Composable (Color) -> Unit

    /**
     * The empty icon is combined with isEnabled = false here.
     */
    internal val `lambda$767179317`: @Composable () -> Unit = composableLambdaInstance(
        767179317,
        false,
        @Composable { ActionEntry("Action with icon", icon = `lambda$-791168423`, isEnabled = false, onClick = {}) }
    ) as @Composable () -> Unit

    internal val `lambda$1591369129`: @Composable () -> Unit = composableLambdaInstance(
        1591369129,
        false,
        @Composable { CopyActionEntry(onClick = {}) }
    ) as @Composable () -> Unit

    /**
     * Differs from the field above only by disabling the copy entry.
     */
    internal val `lambda$-1980307734`: @Composable () -> Unit = composableLambdaInstance(
        -1980307734,
        false,
        @Composable { CopyActionEntry(isEnabled = false, onClick = {}) }
    ) as @Composable () -> Unit
}
