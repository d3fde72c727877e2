/*
 * Draws the node activation card: a tappable activation circle that overlaps the top edge of a
 * rounded background card, whose bottom bar depends on the selected tab. Image paths and the
 * choice between an animated and a static button come from NodeViewModel, and taps are routed back
 * to it. NodeActivationMetrics, derived from the available width, sizes the layout. The master tab
 * shows two numbered action rows. The common tab shows a stake link, a delegate switch with an
 * info dialog and a countdown, stacked onto two lines on narrow widths. The only local state is
 * the dialog flag in CommonActivationBottomBar.
 */
package com.dormevia.app.feature.node

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Info
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dormevia.app.domain.model.NodeTab
import com.dormevia.app.domain.model.NodeUiState
import com.dormevia.app.ui.components.AnimatedGIFImage
import com.dormevia.app.ui.components.BWImage
import com.dormevia.app.ui.screens.node.NodeViewModel

@Composable
fun NodeActivationCard(
    state: NodeUiState,
    viewModel: NodeViewModel,
    onBuyNodes: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val backgroundPath = viewModel.activationCardBgPath(state)
    val circlePath = viewModel.activationCirclePath(state)
    // True only when the selected tab has no nodes of its own; the other tab's count is ignored.
    // For example, masterCount 0 with MASTER selected gives true, so the circle tap buys nodes.
    // commonCount 0 with MASTER selected and masterCount 3 gives false, so the tap activates.
    val shouldBuyForActive =
        (state.masterCount == 0 && state.selectedTab == NodeTab.MASTER) ||
            (state.commonCount == 0 && state.selectedTab == NodeTab.COMMON)
    val usesAnimatedButton = viewModel.activationUsesGIF(state)

    // The activation circle is drawn over the top edge of the card, which starts below a spacer.
    BoxWithConstraints(modifier = modifier.fillMaxWidth()) {
        // maxWidth.value is the width in dp as a Float, so the metrics are recomputed whenever the
        // incoming constraints change width.
        val metrics = NodeActivationMetrics.fromWidth(maxWidth.value)
        // The fixed block height holds both the card column and the circle, which are siblings in
        // this Box, so the circle can overlap the card without pushing it down.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(metrics.activationBlockHeight),
            contentAlignment = Alignment.TopCenter,
        ) {
            Column(
                modifier = Modifier.fillMaxWidth(),
                horizontalAlignment = Alignment.Start,
            ) {
                // Offsets the card by circleOverlap so the circle, aligned TopCenter in the same
                // Box, hangs over the card's top edge by that amount.
                Spacer(Modifier.height(metrics.circleOverlap))

                // The clip rounds the cropped background image, which otherwise would fill the
                // card with square corners.
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(metrics.cardHeight)
                        .clip(RoundedCornerShape(20.dp)),
                    contentAlignment = Alignment.TopStart,
                ) {
                    BWImage(path = backgroundPath, modifier = Modifier.fillMaxSize(), contentScale = ContentScale.Crop)
                    Box(
                        modifier = Modifier
                            .fillMaxSize()
                            .padding(horizontal = metrics.cardHorizontalPadding)
                            .padding(bottom = if (metrics.isNarrowMobile) 12.dp else 16.dp),
                        contentAlignment = Alignment.BottomStart,
                    ) {
                        when (state.selectedTab) {
                            NodeTab.MASTER -> MasterActivationBottomBar(
                                fontSize = metrics.controlFontSize,
                                onStakeTap = remember(viewModel) { { viewModel.openUnlock(false) } },
                                onOperationTap = remember(viewModel) { { viewModel.activateNodeOperation(false) } },
                            )
                            NodeTab.COMMON -> CommonActivationBottomBar(
                                fontSize = metrics.controlFontSize,
                                isNarrowMobile = metrics.isNarrowMobile,
                                onStakeTap = remember(viewModel) { { viewModel.openUnlock(true) } },
                                delegated = state.delegated,
                                onDelegateToggle = remember(viewModel) { { viewModel.toggleDelegate() } },
                                formattedCountdown = viewModel.formattedCountdown(state.timeToNextSignIn),
                            )
                        }
                    }
                }
            }

            // shouldBuyForActive is a remember key, so the lambda is rebuilt when it flips;
            // without that key the tap would keep acting on the value captured at first
            // composition.
            val activationTap = remember(shouldBuyForActive, onBuyNodes, viewModel) {
                {
                    if (shouldBuyForActive) {
                        onBuyNodes()
                    } else {
                        viewModel.activateNodeOperation(true)
                    }
                }
            }

            // Declared after the Column, so the circle draws on top of the card and takes taps
            // wherever it covers it.
            Box(
                modifier = Modifier
                    .size(metrics.circleSize)
                    .align(Alignment.TopCenter)
                    .clickable(onClick = activationTap),
                contentAlignment = Alignment.Center,
            ) {
                // The base circle image fills the whole circle and is clipped round; the button
                // image below sits centered on it at buttonSize.
                BWImage(
                    path = circlePath,
                    modifier = Modifier
                        .fillMaxSize()
                        .clip(CircleShape),
                    contentScale = ContentScale.Crop,
                )
                if (usesAnimatedButton) {
                    AnimatedGIFImage(
                        path = viewModel.activationGIFPath(state),
                        modifier = Modifier.size(metrics.buttonSize),
                        contentScale = ContentScale.Fit,
                    )
                } else {
                    BWImage(
                        path = viewModel.activationStaticImagePath(state),
                        modifier = Modifier.size(metrics.buttonSize),
                        contentScale = ContentScale.Fit,
                    )
                }
            }
        }
    }
}

@Composable
private fun MasterActivationBottomBar(
    fontSize: Float,
    onStakeTap: () -> Unit,
    onOperationTap: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Two numbered rows spaced 8 dp apart, each forwarding its tap to the given callback.
    Column(
        modifier = modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        NumberedActionRow("1", "Stake To Initiate", fontSize, onClick = onStakeTap)
        NumberedActionRow("2", "Operation Options", fontSize, onClick = onOperationTap)
    }
}

@Composable
private fun CommonActivationBottomBar(
    fontSize: Float,
    isNarrowMobile: Boolean,
    onStakeTap: () -> Unit,
    delegated: Boolean,
    onDelegateToggle: () -> Unit,
    formattedCountdown: String,
    modifier: Modifier = Modifier,
) {
    // The dialog flag lives only in this composable, so it resets to hidden whenever the bar
    // leaves composition, for example on a tab switch.
    var showDelegateInfo by remember { mutableStateOf(false) }

    // On narrow widths the stake link takes its own line, and the delegate and countdown controls
    // share a second row.
    if (isNarrowMobile) {
        Column(
            modifier = modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.spacedBy(10.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            Text(
                text = "Stake To Initiate",
                color = Color.White,
                fontSize = fontSize.sp,
                fontWeight = FontWeight.Bold,
                modifier = Modifier.clickable(onClick = onStakeTap),
            )
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start,
            ) {
                DelegateControls(
                    fontSize = fontSize,
                    delegated = delegated,
                    onDelegateToggle = onDelegateToggle,
                    onInfoTap = remember { { showDelegateInfo = true } },
                )
                // The weighted spacer takes all free width, pushing the countdown to the right
                // edge.
                Spacer(modifier = Modifier.weight(1f))
                CountdownControls(fontSize = fontSize, formattedCountdown = formattedCountdown)
            }
        }
    } else {
        // On wider layouts everything fits in one row, and the weighted spacer pushes delegate and
        // countdown to the right end.
        Row(
            modifier = modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            Text(
                text = "Stake To Initiate",
                color = Color.White,
                fontSize = fontSize.sp,
                fontWeight = FontWeight.Bold,
                modifier = Modifier.clickable(onClick = onStakeTap),
            )
            Spacer(modifier = Modifier.weight(1f))
            DelegateControls(
                fontSize = fontSize,
                delegated = delegated,
                onDelegateToggle = onDelegateToggle,
                onInfoTap = remember { { showDelegateInfo = true } },
            )
            CountdownControls(fontSize = fontSize, formattedCountdown = formattedCountdown)
        }
    }

    // The dialog stays up while the flag is true; both an outside dismiss and the OK button clear
    // it through the same lambda.
    if (showDelegateInfo) {
        val dismissDelegateInfo = remember { { showDelegateInfo = false } }
        AlertDialog(
            onDismissRequest = dismissDelegateInfo,
            confirmButton = {
                TextButton(onClick = dismissDelegateInfo) { Text("OK") }
            },
            text = { Text("When delegate is on, the system automatically activates for you every 24 hours.") },
            containerColor = Color(0xFF1D1C1E),
        )
    }
}

/**
 * Draws a label, an info icon and a switch in a row, whose checked state is driven entirely by the
 * delegated argument.
 */
@Composable
private fun DelegateControls(
    fontSize: Float,
    delegated: Boolean,
    onDelegateToggle: () -> Unit,
    onInfoTap: () -> Unit,
) {
    Row(
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(4.dp),
    ) {
        Text(
            text = "Delegate",
            color = Color(0xFF9098A0),
            fontSize = fontSize.sp,
            fontWeight = FontWeight.Normal,
        )
        // The icon is sized to fontSize in dp, so it scales with the label text, and tapping it
        // triggers onInfoTap.
        Icon(
            imageVector = Icons.Outlined.Info,
            contentDescription = "Delegate info",
            tint = Color(0xFF9BA2A9),
            modifier = Modifier
                .size(fontSize.dp)
                .clickable(onClick = onInfoTap),
        )
        // Switch reports the requested checked value, which is ignored here. The switch only
        // changes appearance once the caller passes a new delegated value.
        val toggleState = remember(onDelegateToggle) { { _: Boolean -> onDelegateToggle() } }
        Switch(
            checked = delegated,
            onCheckedChange = toggleState,
            colors = SwitchDefaults.colors(
                checkedThumbColor = Color.White,
                checkedTrackColor = Color(0xFF6235D0),
                uncheckedThumbColor = Color.White,
                uncheckedTrackColor = Color(0xFF5D5D5D),
            ),
            modifier = Modifier
                .height(24.dp)
                .scale(0.85f),
        )
    }
}

/**
 * Shows the formatted countdown above a "Time" caption, both centered and sized by fontSize.
 */
@Composable
private fun CountdownControls(
    fontSize: Float,
    formattedCountdown: String,
) {
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(
            text = formattedCountdown,
            color = Color(0xFF9098A0),
            fontSize = fontSize.sp,
            fontWeight = FontWeight.Bold,
        )
        Text(
            text = "Time",
            color = Color(0xFF9098A0),
            fontSize = fontSize.sp,
            fontWeight = FontWeight.Normal,
        )
    }
}

/**
 * Draws a white numbered badge and a bold label. The row fills the width and is clickable, so taps
 * anywhere along it, including the empty trailing space, fire onClick.
 */
@Composable
private fun NumberedActionRow(
    number: String,
    label: String,
    fontSize: Float,
    onClick: () -> Unit,
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        Box(
            modifier = Modifier
                .size(20.dp)
                .clip(CircleShape)
                .background(Color.White),
            contentAlignment = Alignment.Center,
        ) {
            Text(
                text = number,
                color = Color.Black,
                fontSize = 12.sp,
                fontWeight = FontWeight.Bold,
            )
        }
        // Long labels are cut to one line with an ellipsis instead of wrapping and growing the
        // bar's height.
        Text(
            text = label,
            color = Color.White,
            fontSize = fontSize.sp,
            fontWeight = FontWeight.Bold,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
        // Fills the remaining width so the badge and label stay left-aligned while the whole row
        // stays tappable.
        Spacer(modifier = Modifier.weight(1f))
    }
}
