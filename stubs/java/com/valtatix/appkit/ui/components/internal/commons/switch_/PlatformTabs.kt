// Stand-in for the wallet-connection SDK's web/mobile switch (com.valtatix.appkit.ui), which no registry serves.
// (Not named PlatformTabRow.kt: the fragment ComposableSingletons$PlatformTabRowKt owns that class name.)
package com.valtatix.appkit.ui.components.internal.commons.switch_

import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

enum class PlatformTab(val label: String) { WEB("Web"), MOBILE("Mobile") }

@Composable
fun PlatformTabRow(selectedTab: PlatformTab, onTabClick: (PlatformTab) -> Unit) {
    TabRow(selectedTabIndex = selectedTab.ordinal) {
        PlatformTab.entries.forEach { tab ->
            Tab(selected = tab == selectedTab, onClick = { onTabClick(tab) }, text = { Text(tab.label) })
        }
    }
}
