/*
 * Renders a USD balance breakdown made of two cards, one for wallet holdings and one for agent
 * allocations. Each card shows a total, or a skeleton while loading, or "--" when the total is
 * null, and can add a real/virtual split with a proportional vertical bar.
 * BalanceBreakdownInfoIcon keeps a single remembered expanded flag that a tap on a small info icon
 * toggles. While the flag is true, a focusable popup shows an arrow triangle above a shadowed
 * rounded surface that wraps BalanceBreakdownPanel. The icon passes every amount and loading flag
 * straight through, and none of this code fetches data itself.
 */
package com.dormevia.app.ui.components

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Info
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Popup
import androidx.compose.ui.window.PopupProperties

import com.dormevia.app.core.util.NumberFormat

/**
 * Translucent white that fills both the popup surface and the arrow triangle, so the arrow blends
 * into the surface it points from.
 */
private val PopoverSurface = Color.White.copy(alpha = 0.06f)
private val BreakdownCardBg = Color.Black.copy(alpha = 0.60f)
private val InfoIconTint = Color(0xFF9098A0)
private val RealBalanceColor = Color(0xFF97B6FF)
private val VirtualBalanceColor = Color(0xFFFFB700)

/**
 * Stacks the wallet card above the agent card, 8dp apart. agentAllocationsUsd is non-nullable, so
 * the agent card shows only the skeleton or a formatted amount, never the "--" placeholder.
 */
@Composable
fun BalanceBreakdownPanel(
    walletHoldingsUsd: Double?,
    agentAllocationsUsd: Double,
    walletRealUsd: Double? = null,
    walletVirtualUsd: Double? = null,
    agentRealUsd: Double? = null,
    agentVirtualUsd: Double? = null,
    walletHoldingsLoading: Boolean,
    agentAllocationsLoading: Boolean,
    modifier: Modifier = Modifier
) {
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalAlignment = Alignment.Start
    ) {
        BalanceBreakdownCard(
            title = "Wallet Holdings",
            valueUsd = walletHoldingsUsd,
            loading = walletHoldingsLoading,
            realUsd = walletRealUsd,
            virtualUsd = walletVirtualUsd
        )
        BalanceBreakdownCard(
            title = "Agent Allocations",
            valueUsd = agentAllocationsUsd,
            loading = agentAllocationsLoading,
            realUsd = agentRealUsd,
            virtualUsd = agentVirtualUsd
        )
    }
}

/**
 * Lays out the title and total on the left. SpaceBetween pushes the optional real/virtual split to
 * the right edge of a card that is at least 260dp wide.
 */
@Composable
private fun BalanceBreakdownCard(
    title: String,
    valueUsd: Double?,
    loading: Boolean,
    realUsd: Double? = null,
    virtualUsd: Double? = null,
    modifier: Modifier = Modifier
) {
    Row(
        modifier = modifier
            .widthIn(min = 260.dp)
            .clip(RoundedCornerShape(12.dp))
            .background(BreakdownCardBg)
            .padding(horizontal = 16.dp, vertical = 12.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
            GradientTitleText(title, fontSize = 12.sp, fontWeight = FontWeight.Normal)
            // The branch order gives loading priority, so the skeleton shows even when a value is
            // already present; "--" appears only once loading is false and the value is null.
            when {
                loading -> SkeletonBox(
                    modifier = Modifier.size(width = 88.dp, height = 22.dp),
                    shape = RoundedCornerShape(6.dp)
                )

                valueUsd == null -> Text(
                    "--",
                    color = Color.White,
                    fontSize = 18.sp,
                    fontWeight = FontWeight.Bold
                )

                else -> Text(
                    "$" + NumberFormat.separator(valueUsd),
                    color = Color.White,
                    fontSize = 18.sp,
                    fontWeight = FontWeight.Bold
                )
            }
        }
        // The split appears only when loading is false and both parts are non-null; if only one
        // part is known, the card shows just the total.
        if (!loading && realUsd != null && virtualUsd != null) {
            Row(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                BalanceSplitBar(realUsd = realUsd, virtualUsd = virtualUsd)
                Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                    Text(
                        "$" + NumberFormat.separator(realUsd),
                        color = RealBalanceColor,
                        fontSize = 12.sp,
                        fontWeight = FontWeight.Bold
                    )
                    // The virtual amount sits beside a small amber "Virtual" pill. The real amount
                    // above it has no label and relies only on its blue colour.
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(4.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Text(
                            "$" + NumberFormat.separator(virtualUsd),
                            color = VirtualBalanceColor,
                            fontSize = 12.sp,
                            fontWeight = FontWeight.Bold
                        )
                        Text(
                            "Virtual",
                            color = Color(0xFF0B0B0B),
                            fontSize = 8.sp,
                            fontWeight = FontWeight.Bold,
                            modifier = Modifier
                                .clip(RoundedCornerShape(5.dp))
                                .background(VirtualBalanceColor)
                                .padding(horizontal = 5.dp, vertical = 1.dp)
                        )
                    }
                }
            }
        }
    }
}

/**
 * Draws a 12x40dp track split from top to bottom, blue for real and amber for virtual. Negative
 * inputs are clamped to zero and each segment's weight is its share of the total. For example,
 * real 30 and virtual 10 give a total of 40 and weights 0.75 and 0.25, which is 30dp of blue over
 * 10dp of amber.
 */
@Composable
private fun BalanceSplitBar(realUsd: Double, virtualUsd: Double) {
    val real = realUsd.coerceAtLeast(0.0)
    val virtual = virtualUsd.coerceAtLeast(0.0)
    val total = real + virtual
    Column(
        modifier = Modifier
            .width(12.dp)
            .height(40.dp)
            .clip(RoundedCornerShape(2.dp))
            .background(Color.White.copy(alpha = 0.08f)),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Compose requires a weight greater than zero, so a zero part is skipped rather than given
        // weight 0. When the other part is the only one drawn, its weight is 1 and it fills the
        // whole track. When both parts are zero, only the faint background shows.
        if (total > 0.0 && real > 0.0) {
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .weight((real / total).toFloat())
                    .background(RealBalanceColor)
            )
        }
        if (total > 0.0 && virtual > 0.0) {
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .weight((virtual / total).toFloat())
                    .background(VirtualBalanceColor)
            )
        }
    }
}

@Composable
fun BalanceBreakdownInfoIcon(
    walletHoldingsUsd: Double?,
    agentAllocationsUsd: Double,
    walletRealUsd: Double? = null,
    walletVirtualUsd: Double? = null,
    agentRealUsd: Double? = null,
    agentVirtualUsd: Double? = null,
    walletHoldingsLoading: Boolean,
    agentAllocationsLoading: Boolean,
    modifier: Modifier = Modifier
) {
    // Held with remember, so the flag survives recomposition but resets whenever this composable
    // leaves the composition.
    var expanded by remember { mutableStateOf(false) }
    Box(modifier = modifier, contentAlignment = Alignment.TopStart) {
        // indication = null removes the ripple; the remembered interaction source keeps one source
        // across recompositions. Each tap flips expanded.
        Icon(
            Icons.Outlined.Info,
            contentDescription = "Balance breakdown",
            tint = InfoIconTint,
            modifier = Modifier
                .size(16.dp)
                .clickable(
                    interactionSource = remember { MutableInteractionSource() },
                    indication = null
                ) { expanded = !expanded }
        )
        // The popup exists in the composition only while expanded is true, so closing it drops its
        // content entirely.
        if (expanded) {
            // Anchored to the top end of this Box. IntOffset is in pixels, so the 28 shift below
            // the anchor is not density-scaled. focusable = true lets the back press reach the
            // popup, and both back press and outside clicks call onDismissRequest, which clears
            // the flag.
            Popup(
                alignment = Alignment.TopEnd,
                offset = IntOffset(x = 0, y = 28),
                onDismissRequest = { expanded = false },
                properties = PopupProperties(
                    focusable = true,
                    dismissOnBackPress = true,
                    dismissOnClickOutside = true
                )
            ) {
                // End alignment places the arrow at the right edge of the column, and its 20dp end
                // padding sets it slightly inward, above the card.
                Column(
                    horizontalAlignment = Alignment.End,
                    verticalArrangement = Arrangement.Top
                ) {
                    BalanceBreakdownArrow()
                    // The shadow is applied before clip so that it draws outside the rounded 16dp
                    // outline, while the background and padding are clipped to that outline.
                    Box(
                        modifier = Modifier
                            .shadow(
                                elevation = 10.dp,
                                shape = RoundedCornerShape(16.dp),
                                spotColor = Color.Black.copy(alpha = 0.45f)
                            )
                            .clip(RoundedCornerShape(16.dp))
                            .background(PopoverSurface)
                            .padding(12.dp),
                        contentAlignment = Alignment.TopStart
                    ) {
                        // The popup reuses the same panel used elsewhere, passing every amount and
                        // loading flag unchanged.
                        BalanceBreakdownPanel(
                            walletHoldingsUsd = walletHoldingsUsd,
                            agentAllocationsUsd = agentAllocationsUsd,
                            walletRealUsd = walletRealUsd,
                            walletVirtualUsd = walletVirtualUsd,
                            agentRealUsd = agentRealUsd,
                            agentVirtualUsd = agentVirtualUsd,
                            walletHoldingsLoading = walletHoldingsLoading,
                            agentAllocationsLoading = agentAllocationsLoading
                        )
                    }
                }
            }
        }
    }
}

/**
 * Draws a 14x7dp upward-pointing triangle with its apex at the top centre and its base along the
 * bottom edge. It is filled with PopoverSurface so it reads as part of the popup below it.
 */
@Composable
private fun BalanceBreakdownArrow() {
    Canvas(
        modifier = Modifier
            .padding(end = 20.dp)
            .size(width = 14.dp, height = 7.dp)
    ) {
        val path = Path().apply {
            moveTo(size.width / 2f, 0f)
            lineTo(size.width, size.height)
            lineTo(0f, size.height)
            close()
        }
        drawPath(path, color = PopoverSurface)
    }
}
