/*
 * Holds three composable lambdas that are created once and shared. One draws nothing. The other
 * two draw a PlatformTabRow with the WEB tab or the MOBILE tab selected.
 */
package com.valtatix.appkit.ui.components.internal.commons.switch_

import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance

@Suppress("UNCHECKED_CAST")
object `ComposableSingletons$PlatformTabRowKt` {
    /**
     * The block is empty, so running this lambda adds nothing to the composition.
     */
    internal val `lambda$-1030586904`: (Composer, Int) -> Unit = composableLambdaInstance(
        key = -1030586904, tracked = false, block =
            @Composable {
            }
    ) as (Composer, Int) -> Unit
    internal val `lambda$1325087640`: (Composer, Int) -> Unit = composableLambdaInstance(
        key = 1325087640, tracked = false, block =
            @Composable {
                // The trailing lambda is a no-op, so tapping a tab does not change the selection.
                PlatformTabRow(
                    selectedTab = PlatformTab.WEB
                ) {}
            }
    ) as (Composer, Int) -> Unit
    internal val `lambda$-2022463314`: (Composer, Int) -> Unit = composableLambdaInstance(
        key = -2022463314, tracked = false, block =
            @Composable {

                // This is the same as the WEB row but starts with MOBILE selected.
                PlatformTabRow(
                    selectedTab = PlatformTab.MOBILE
                ) {}

            }
    ) as (Composer, Int) -> Unit
}
