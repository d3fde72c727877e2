/*
 * Renders the full-screen detail pages for the social, activity and risk scores. Each public page
 * passes its detail model into a shared shell, which adds crash-screen tracking, the dark
 * background, the pushed dashboard layout and one vertically scrolling column. The private content
 * composables then stack the same building blocks in order: a large progress ring, a metric panel,
 * a daily-tasks panel and weekly trend charts. Data flows one way from the model into the UI. The
 * only outward calls are the back and notification callbacks and, for social and risk tasks, a
 * "Go" action that hands the task text to ScoreTaskActions together with the current Android
 * context.
 */
package com.dormevia.app.feature.dashboard

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dormevia.app.core.crash.TrackCrashlyticsScreen
import com.dormevia.app.core.score.ActivityScoreDetailModel
import com.dormevia.app.core.score.RiskScoreDetailModel
import com.dormevia.app.core.score.ScoreChartSeries
import com.dormevia.app.core.score.ScoreDailyTask
import com.dormevia.app.core.score.ScoreTaskActions
import com.dormevia.app.core.score.ScoreTaskCopy
import com.dormevia.app.core.score.SocialScoreDetailModel
import com.dormevia.app.core.state.AppState
import com.dormevia.app.ui.components.DashboardPushedPageLayout
import com.dormevia.app.ui.components.GradientTitleText
import com.dormevia.app.ui.components.SkeletonBox
import com.dormevia.app.ui.components.WhaleScoreTrendChart
import com.dormevia.app.ui.theme.DashboardTheme
import kotlin.math.roundToInt

/**
 * Shared palette for every panel in this file: an opaque page background, translucent white and
 * black panel fills, a faint border and a muted grey used for labels and secondary text.
 */
private val pageBg = Color(0xFF050913)
private val panelBg = Color.White.copy(alpha = 0.03f)
private val innerPanelBg = Color.Black.copy(alpha = 0.3f)
private val panelBorder = Color.White.copy(alpha = 0.1f)
private val muted = Color(0xFF9098A0)

// Keeps the RGB part of the series colour and forces full opacity.
private fun chartSeriesColor(colorHex: Long): Color = Color((0xFFFFFFL and colorHex) or 0xFF000000L)

/**
 * Common frame for all three detail pages. The caller's content is placed inside a single
 * vertically scrolling Column with theme top and bottom padding and 16dp gaps between children.
 */
@Composable
fun ScoreDetailPageShell(
    appState: AppState,
    userPhotoURL: String?,
    onBack: () -> Unit,
    onNotifications: () -> Unit = {},
    content: @Composable () -> Unit,
) {
    // All three pages report the same screen name here, so crash tracking does not tell the
    // social, activity and risk pages apart.
    TrackCrashlyticsScreen("ScoreDetail")
    Box(Modifier.fillMaxSize().background(pageBg), Alignment.TopStart) {
        DashboardPushedPageLayout(appState, userPhotoURL, onBack, onNotifications, false) {
            // Because this Column scrolls vertically, it measures its children with unbounded
            // height. Content placed here must not contain another vertically scrolling container
            // of unbounded height, because Compose rejects nested same-direction scrolling in that
            // case.
            Column(
                Modifier.fillMaxSize()
                    .verticalScroll(rememberScrollState())
                    .padding(top = DashboardTheme.scrollContentTopPadding, bottom = DashboardTheme.scrollContentBottomPadding),
                verticalArrangement = Arrangement.spacedBy(16.dp),
            ) {
                // The content lambda runs inside the scrolling Column, so each composable it emits
                // becomes one spaced child of that Column.
                content()
            }
        }
    }
}

/**
 * Social score page. It only wraps SocialDetailContent in the shell; the activity and risk pages
 * below follow the same pattern with their own model.
 */
@Composable
fun SocialScoreDetailPage(
    appState: AppState,
    detail: SocialScoreDetailModel,
    userPhotoURL: String?,
    onBack: () -> Unit,
    onNotifications: () -> Unit = {},
) {
    ScoreDetailPageShell(appState, userPhotoURL, onBack, onNotifications) {
        // The content functions emit several sibling panels with no container of their own. This
        // Column gives them a parent with 16dp spacing and an extra 8dp above the ring.
        Column(Modifier.padding(top = 8.dp), verticalArrangement = Arrangement.spacedBy(16.dp)) {
            SocialDetailContent(detail)
        }
    }
}

@Composable
fun ActivityScoreDetailPage(
    appState: AppState,
    detail: ActivityScoreDetailModel,
    userPhotoURL: String?,
    onBack: () -> Unit,
    onNotifications: () -> Unit = {},
) {
    ScoreDetailPageShell(appState, userPhotoURL, onBack, onNotifications) {
        Column(Modifier.padding(top = 8.dp), verticalArrangement = Arrangement.spacedBy(16.dp)) {
            ActivityDetailContent(detail)
        }
    }
}

@Composable
fun RiskScoreDetailPage(
    appState: AppState,
    detail: RiskScoreDetailModel,
    userPhotoURL: String?,
    onBack: () -> Unit,
    onNotifications: () -> Unit = {},
) {
    ScoreDetailPageShell(appState, userPhotoURL, onBack, onNotifications) {
        Column(Modifier.padding(top = 8.dp), verticalArrangement = Arrangement.spacedBy(16.dp)) {
            RiskDetailContent(detail)
        }
    }
}

@Composable
private fun SocialDetailContent(detail: SocialScoreDetailModel) {
    val context = LocalContext.current
    // The ring label and the arc both come from socialPercent. For example, 73.6 gives the label
    // "74%" and an arc fraction of 0.736. A value above 100 still prints as is, but the ring
    // clamps the arc to a full circle.
    ScoreDetailLargeRing("${detail.socialPercent.roundToInt()}%", "Social", (detail.socialPercent / 100.0).toFloat(), DashboardTheme.scoreSocial)
    ScoreDetailMetricPanel(
        "X" to "${detail.xPercent.roundToInt()}%",
        "Discord" to "${detail.discordPercent.roundToInt()}%",
    )
    // A task gets a "Go" button only when ScoreTaskCopy.socialShowsGoButton accepts it. Tapping
    // the button passes just the task's text to openSocialTask, so the text alone has to identify
    // the target.
    ScoreDailyTasksSection(
        tasks = detail.dailyTasks,
        showsGoButton = ScoreTaskCopy::socialShowsGoButton,
        onGo = { task -> ScoreTaskActions.openSocialTask(context, task.text) },
    )
    // The Discord level is shown raw in its own panel rather than as a percentage row in the
    // metric panel.
    ScoreDetailSectionPanel {
        Row(Modifier.fillMaxWidth(), Arrangement.SpaceBetween, Alignment.Top) {
            GradientTitleText("Discord Level", 12.sp)
            Text("Level ${detail.discordLevel}", color = Color.White, fontSize = 12.sp, fontWeight = FontWeight.SemiBold)
        }
    }
    ScoreWeeklyTrendsSection(detail.chartSeries, percentFormat = true)
}

@Composable
private fun ActivityDetailContent(detail: ActivityScoreDetailModel) {
    // Uses the same percent-to-ring mapping as the social page.
    ScoreDetailLargeRing("${detail.activityPercent.roundToInt()}%", "Activity", (detail.activityPercent / 100.0).toFloat(), DashboardTheme.scoreActivity)
    ScoreDetailMetricPanel(
        "Total Transactions" to "${detail.totalTransactionsPercent.roundToInt()}%",
        "Contract Interactions" to "${detail.contractInteractionsPercent.roundToInt()}%",
        "Account Age" to "${detail.accountAgePercent.roundToInt()}%",
        "ENS Holdings" to "${detail.ensHoldingsPercent.roundToInt()}%",
        "DeFi Asset Ratio" to "${detail.defiRatioPercent.roundToInt()}%",
    )
    // The default predicate and the null onGo mean activity tasks never show a "Go" button. Each
    // row shows either a check mark or a grey dot.
    ScoreDailyTasksSection(detail.dailyTasks)
    ScoreWeeklyTrendsSection(detail.chartSeries, percentFormat = true)
}

@Composable
private fun RiskDetailContent(detail: RiskScoreDetailModel) {
    val context = LocalContext.current
    // The label and the arc use different scales. For example, a riskScore of 47 gives the label
    // "4.7" (riskScore divided by 10) and an arc of 0.47 (riskScore divided by 100). String.format
    // uses the default locale, so some locales show "4,7".
    val ringValue = detail.riskScore / 10.0
    ScoreDetailLargeRing(String.format("%.1f", ringValue), "Risk", (detail.riskScore / 100.0).toFloat(), DashboardTheme.scoreRisk)
    ScoreDetailMetricPanel(
        "Portfolio & Asset Risk" to "${detail.positionScore.roundToInt()}%",
        "Trading Frequency (30 Days)" to "${detail.tradingFrequencyScore.roundToInt()}%",
        "Portfolio Stability (30 Days)" to "${detail.pnlScore.roundToInt()}%",
    )
    ScoreDailyTasksSection(
        tasks = detail.dailyTasks,
        showsGoButton = ScoreTaskCopy::riskShowsGoButton,
        onGo = { task -> ScoreTaskActions.openRiskTask(context, task.text) },
    )
    // Always rendered as a fixed placeholder, between the tasks panel and the trends panel.
    FearGreedIndexSection()
    ScoreWeeklyTrendsSection(detail.chartSeries, percentFormat = true)
}

/**
 * Draws two 200dp indicators on top of each other. The first is always full at 10% white and acts
 * as the track. The second draws the real arc in the score colour with rounded ends. The text
 * column is centred over both.
 */
@Composable
private fun ScoreDetailLargeRing(valueText: String, subtitle: String, progress: Float, color: Color) {
    Box(Modifier.fillMaxWidth().padding(vertical = 8.dp), Alignment.Center) {
        CircularProgressIndicator(
            progress = { 1f },
            modifier = Modifier.size(200.dp),
            color = Color.White.copy(alpha = 0.1f),
            strokeWidth = 12.dp,
            trackColor = Color.Transparent,
        )
        // Clamping keeps the arc between empty and full, so a negative or over-100 score draws an
        // empty or complete ring instead of an out-of-range arc.
        CircularProgressIndicator(
            progress = { progress.coerceIn(0f, 1f) },
            modifier = Modifier.size(200.dp),
            color = color,
            strokeWidth = 12.dp,
            trackColor = Color.Transparent,
            strokeCap = StrokeCap.Round,
        )
        Column(horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.spacedBy(4.dp)) {
            Text(valueText, color = color, fontSize = 34.sp, fontWeight = FontWeight.Bold)
            Text(subtitle, color = muted.copy(alpha = 0.8f), fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
        }
    }
}

/**
 * Each pair becomes one row, with the label on the left and the value on the right. The rows keep
 * the order of the arguments. With no arguments the panel shows only its padding.
 */
@Composable
private fun ScoreDetailMetricPanel(vararg rows: Pair<String, String>) {
    Column(
        Modifier.fillMaxWidth().clip(RoundedCornerShape(16.dp)).background(innerPanelBg).padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp),
    ) {
        rows.forEach { (name, value) ->
            Row(Modifier.fillMaxWidth(), Arrangement.Start, Alignment.Top) {
                // The weight lets the label take all the remaining width, so long labels wrap
                // while the value keeps its natural width at the right edge.
                Text(name, Modifier.weight(1f), color = muted, fontSize = 12.sp, fontWeight = FontWeight.Bold)
                Text(value, color = Color.White, fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
            }
        }
    }
}

/**
 * Rounded card with a 1dp border, used for the tasks, Discord, trends and fear-and-greed panels.
 * Children are stacked with 12dp gaps.
 */
@Composable
private fun ScoreDetailSectionPanel(content: @Composable () -> Unit) {
    Column(
        Modifier.fillMaxWidth()
            .clip(RoundedCornerShape(24.dp))
            .background(panelBg)
            .border(1.dp, panelBorder, RoundedCornerShape(24.dp))
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        content()
    }
}

/**
 * Lists every task in the given order. Each row decides its own trailing marker from showsGoButton
 * and onGo. An empty list shows a single muted message instead of rows.
 */
@Composable
private fun ScoreDailyTasksSection(
    tasks: List<ScoreDailyTask>,
    showsGoButton: (ScoreDailyTask) -> Boolean = { false },
    onGo: ((ScoreDailyTask) -> Unit)? = null,
) {
    ScoreDetailSectionPanel {
        GradientTitleText("Daily Tasks", 16.sp)
        if (tasks.isEmpty()) {
            Text("No tasks available", color = muted.copy(alpha = 0.5f), fontSize = 12.sp)
        } else {
            Column(verticalArrangement = Arrangement.spacedBy(10.dp), horizontalAlignment = Alignment.Start) {
                tasks.forEach { task ->
                    ScoreTaskRow(task, showsGoButton, onGo)
                }
            }
        }
    }
}

@Composable
private fun ScoreTaskRow(
    task: ScoreDailyTask,
    showsGoButton: (ScoreDailyTask) -> Boolean,
    onGo: ((ScoreDailyTask) -> Unit)?,
) {
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        Text(
            task.text,
            Modifier.weight(1f),
            color = if (task.completed) muted.copy(alpha = 0.5f) else muted.copy(alpha = 0.8f),
            fontSize = 12.sp,
        )
        // The branches are checked in this order. A completed task always shows the check mark,
        // even when its predicate would allow "Go". The "Go" button needs both the predicate and a
        // non-null onGo. Every other task gets the small grey dot.
        when {
            task.completed ->
                Icon(
                    Icons.Default.Check,
                    contentDescription = null,
                    modifier = Modifier.size(14.dp),
                    tint = muted,
                )

            showsGoButton(task) && onGo != null ->
                Text(
                    "Go",
                    modifier =
                        Modifier
                            .clip(RoundedCornerShape(6.dp))
                            .background(Color.White)
                            .clickable { onGo(task) }
                            .padding(horizontal = 10.dp, vertical = 6.dp),
                    color = Color.Black,
                    fontSize = 10.sp,
                    fontWeight = FontWeight.Bold,
                )

            else ->
                Box(
                    Modifier
                        .size(8.dp)
                        .clip(CircleShape)
                        .background(Color(0xFF2B2B2B)),
                )
        }
    }
}

/**
 * The loading flag is checked before emptiness, so skeletons replace both the empty message and
 * the charts while it is true. Otherwise there is one card per series, in list order.
 */
@Composable
private fun ScoreWeeklyTrendsSection(
    series: List<ScoreChartSeries>,
    percentFormat: Boolean,
    loading: Boolean = false,
) {
    ScoreDetailSectionPanel {
        GradientTitleText("Weekly Trends", 16.sp)
        when {
            loading ->
                Column(
                    verticalArrangement = Arrangement.spacedBy(12.dp),
                    horizontalAlignment = Alignment.Start,
                ) {
                    // Three placeholder cards reserve roughly the space that three charts would
                    // take.
                    repeat(3) { ScoreTrendChartSkeleton() }
                }

            series.isEmpty() ->
                Text(
                    "No weekly trends data available",
                    Modifier.fillMaxWidth().padding(vertical = 24.dp),
                    color = muted.copy(alpha = 0.5f),
                    fontSize = 12.sp,
                )

            else ->
                Column(verticalArrangement = Arrangement.spacedBy(12.dp), horizontalAlignment = Alignment.Start) {
                    series.forEach { chartSeries ->
                        ScoreTrendChartCard(chartSeries, percentFormat)
                    }
                }
        }
    }
}

@Composable
private fun ScoreTrendChartSkeleton() {
    Column(
        Modifier.fillMaxWidth().clip(RoundedCornerShape(16.dp)).background(innerPanelBg).padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        SkeletonBox(Modifier.fillMaxWidth(0.35f).height(16.dp), RoundedCornerShape(6.dp))
        SkeletonBox(Modifier.fillMaxWidth().height(150.dp), RoundedCornerShape(12.dp))
    }
}

@Composable
private fun ScoreTrendChartCard(series: ScoreChartSeries, percentFormat: Boolean) {
    // Only the low 24 bits of colorHex are kept, and the alpha byte is forced to FF. For example,
    // 0x3322C55E becomes 0xFF22C55E, so a series colour always draws fully opaque.
    val chartColor = chartSeriesColor(series.colorHex)
    Column(
        Modifier.fillMaxWidth().clip(RoundedCornerShape(16.dp)).background(innerPanelBg).padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        GradientTitleText(series.title, 16.sp)
        // The empty-points fallback keeps the chart's 150dp height, so cards stay the same size
        // with or without data.
        if (series.points.isEmpty()) {
            Text("No data", Modifier.height(150.dp), color = muted, fontSize = 12.sp)
        } else {
            // The values and dates come from the same points in the same order, so index i in each
            // list refers to the same point.
            WhaleScoreTrendChart(
                series.points.map { it.value },
                series.points.map { it.date },
                series.title,
                chartColor,
                percentFormat,
                Modifier.fillMaxWidth().height(150.dp),
            )
        }
    }
}

/**
 * Takes no data and always shows the same static "no data" text plus an 80dp gradient badge
 * labelled "N/A".
 */
@Composable
private fun FearGreedIndexSection() {
    ScoreDetailSectionPanel {
        GradientTitleText("Fear & Greed Index", 12.sp)
        Column(verticalArrangement = Arrangement.spacedBy(4.dp), horizontalAlignment = Alignment.Start) {
            Text("No Fear and Greed index data available.", color = Color.White, fontSize = 12.sp, fontWeight = FontWeight.SemiBold)
            Text("Data will be available once the FearAndGreedMain blueprint is created.", color = muted, fontSize = 10.sp)
        }
        Row(
            Modifier.fillMaxWidth().clip(RoundedCornerShape(16.dp)).background(innerPanelBg).padding(16.dp),
            verticalAlignment = Alignment.Top,
            horizontalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            Box(
                Modifier
                    .size(80.dp)
                    .clip(RoundedCornerShape(40.dp))
                    .background(Brush.linearGradient(listOf(Color(0xFF111827), Color(0xFF22C55E), Color(0xFFEF4444)))),
                contentAlignment = Alignment.Center,
            ) {
                Text("N/A", color = Color.White, fontSize = 10.sp, fontWeight = FontWeight.Bold)
            }
            Column(verticalArrangement = Arrangement.spacedBy(4.dp), horizontalAlignment = Alignment.Start) {
                Text("NO DATA", color = Color.White, fontSize = 12.sp, fontWeight = FontWeight.Bold)
                Text("—", color = muted, fontSize = 10.sp)
                Text("Coming soon", color = muted, fontSize = 10.sp)
            }
        }
    }
}
