/*
 * Holds four composable lambdas, each created once and kept in this object so every use shares the
 * same instance. Each one draws a network image using the defi drawable and an empty name. They
 * cover two shapes, hexagon and circle, and show each shape both selected and unselected. None of
 * them captures outside values; each reads the Context during composition to load its drawable.
 */
package com.valtatix.appkit.ui.components.internal.commons.network

import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.core.content.ContextCompat
import com.valtatix.appkit.R

/** Composable lambdas of ChainNetworkIcons.kt that capture nothing */
@Suppress("UNCHECKED_CAST")
object `ComposableSingletons$ChainNetworkIconsKt` {
    /**
     * The key matches the number in the field name, and tracked is false. The result is cast to
     * (Composer, Int) -> Unit so callers can run it as a plain two-argument function.
     */
    internal val `lambda$-1619721262`: (Composer, Int) -> Unit = composableLambdaInstance(
        key = -1619721262, tracked = false, block =
            @Composable {

                // The drawable is looked up against the Context read from the composition. A
                // different Context can resolve a different resource variant.
                val context = LocalContext.current
                HexagonNetworkImage(
                    name = "",
                    isSelected = true,
                    selectedColor = Color.Transparent,
                    icon = ContextCompat.getDrawable(context, R.drawable.defi)
                )
            }
    ) as (Composer, Int) -> Unit
    /**
     * This is the same hexagon as above but unselected. The Color.Transparent selectedColor is
     * still passed, though it may not show in this state.
     */
    internal val `lambda$-1964637007`: (Composer, Int) -> Unit = composableLambdaInstance(
        key = -1964637007, tracked = false, block =
            @Composable {

                val context = LocalContext.current
                HexagonNetworkImage(
                    name = "",
                    isSelected = false,
                    selectedColor = Color.Transparent,
                    icon = ContextCompat.getDrawable(context, R.drawable.defi)
                )
            }
    ) as (Composer, Int) -> Unit
    /**
     * The circle variant takes no selectedColor. Only isSelected changes how it looks.
     */
    internal val `lambda$891688642`: (Composer, Int) -> Unit = composableLambdaInstance(
        key = 891688642, tracked = false, block =
            @Composable {

                val context = LocalContext.current
                CircleNetworkImage(
                    name = "",
                    isSelected = true,
                    icon = ContextCompat.getDrawable(context, R.drawable.defi)
                )
            }
    ) as (Composer, Int) -> Unit
    /**
     * This is the unselected circle, which pairs with the selected one above.
     */
    internal val `lambda$187825667`: (Composer, Int) -> Unit = composableLambdaInstance(
        key = 187825667, tracked = false, block =
            @Composable {

                val context = LocalContext.current
                CircleNetworkImage(
                    name = "",
                    isSelected = false,
                    icon = ContextCompat.getDrawable(context, R.drawable.defi)
                )
            }
    ) as (Composer, Int) -> Unit
}
