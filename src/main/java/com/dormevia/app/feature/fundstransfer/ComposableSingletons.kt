/*
 * Holds fixed Compose UI fragments for the funds transfer section as lambdas stored in object
 * properties, so each lambda is created once when the object initializes and every read returns
 * that same instance. The RowScope fragments emit an icon or label followed by text, so they can
 * only be invoked inside a Row.
 */
package com.dormevia.app.feature.fundstransfer

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.dormevia.app.ui.components.BWImage
import com.dormevia.app.ui.components.DepositTokenIcon
import com.dormevia.app.ui.components.TradingAgentVirtualBadge
import com.dormevia.app.ui.components.TradingAgentVirtualBadgeSize
import com.dormevia.app.ui.theme.DashboardTheme

@Suppress("FunctionName")
object ComposableSingletons {
    object FundsTransferSectionKt {
        /**
         * Muted 10sp text, smaller than the 12sp white labels used by the RowScope fragments.
         */
        internal val bscChainLabel: @Composable () -> Unit = { Text(text = "BSC", color = DashboardTheme.textMuted, fontSize = 10.sp) }
        internal val bscChainIconLabel: @Composable RowScope.() -> Unit = {
            BWImage("chain-bsc-v2", Modifier.size(16.dp))
            Text("BSC", color = Color.White, fontSize = 12.sp) }
        internal val virtualBadge: @Composable () -> Unit = { TradingAgentVirtualBadge(TradingAgentVirtualBadgeSize.Sm) }
        /**
         * Puts an 8dp chain badge on a 16dp token icon, matching the 16dp chain icon above.
         */
        internal val usdtTokenIconLabel: @Composable RowScope.() -> Unit = {
            DepositTokenIcon(
                logoUrl = "icon/usdt", chainLogoUrl = "chain-bsc-v2", size = 16.dp, chainBadgeSize = 8.dp)
            Text("USDT", color = Color.White, fontSize = 12.sp) }
        /**
         * Shows a literal "0" in bold at 85% white opacity rather than any computed amount.
         */
        internal val zeroAmountLabel: @Composable RowScope.() -> Unit = { Text("0", color = Color.White.copy(alpha = 0.85f), fontSize = 12.sp, fontWeight = FontWeight.Bold) }
    }
}
