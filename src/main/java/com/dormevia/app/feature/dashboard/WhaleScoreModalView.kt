/*
 * Renders the Whale Score page: a fixed pushed-page frame around a scrolling column that shows a
 * score strip, an asset allocation pie, a financial preview panel and three trend charts.
 * WhaleScorePage only supplies the frame and the scroll container, and WhaleScoreModalContent lays
 * out every section from the bundle, asset and per-score detail models it is handed. Raw data is
 * reshaped by pure helpers before drawing: adjustedAssetSlices enforces a minimum visible pie
 * share, the *TrendSeries helpers pick one chart series per model, and formatWhaleScore builds the
 * score text. Loading and premium state come in as flags, so this code fetches nothing and keeps
 * no state of its own beyond the remembered scroll position.
 */
package com.dormevia.app.feature.dashboard

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.dormevia.app.core.crash.TrackCrashlyticsScreen
import com.dormevia.app.core.network.WalletApi
import com.dormevia.app.core.score.ActivityScoreDetailModel
import com.dormevia.app.core.score.RiskScoreDetailModel
import com.dormevia.app.core.score.SocialScoreDetailModel
import com.dormevia.app.core.state.AppState
import com.dormevia.app.core.util.NumberFormat
import com.dormevia.app.ui.components.AllocationPieChart
import com.dormevia.app.ui.components.AnimatedGIFImage
import com.dormevia.app.ui.components.BWImage
import com.dormevia.app.ui.components.ChartSlice
import com.dormevia.app.ui.components.DashboardPushedPageLayout
import com.dormevia.app.ui.components.GradientTitleText
import com.dormevia.app.ui.components.ScoreProgressRing
import com.dormevia.app.ui.components.WhaleScoreCircleView
import com.dormevia.app.ui.components.WhaleScoreTrendChart
import com.dormevia.app.ui.theme.DashboardTheme

/**
 * File-private palette shared by every section, so panels and chart boxes match; the alpha copies
 * keep panels as faint white tints over the dark page background.
 */
private val pageBackground = Color(0xFF0D0D0D)
private val panelBg = Color.White.copy(alpha = 0.03f)
private val panelBorder = Color.White.copy(alpha = 0.1f)
private val chartBg = Color(0xFF020A14)
private val chartBorder = Color(0xFF949ED2).copy(alpha = 0.14f)
private val muted = Color(0xFF9098A0)

@Composable
fun WhaleScorePage(
    appState: AppState,
    bundle: WalletApi.ConsumerScoreBundle?,
    defiAssets: WalletApi.DefiWalletAssets,
    social: SocialScoreDetailModel?,
    activity: ActivityScoreDetailModel?,
    risk: RiskScoreDetailModel?,
    isPremium: Boolean = false,
    isLoading: Boolean = false,
    profilePhotoURL: String?,
    onBack: () -> Unit,
    onNotifications: () -> Unit = {},
) {
    // Runs on every composition of the page, before any layout, so the screen is tagged under this
    // fixed name whenever it is on screen.
    TrackCrashlyticsScreen("WhaleScore")
    Box(
        modifier = Modifier.fillMaxSize().background(pageBackground),
        contentAlignment = Alignment.TopStart,
    ) {
        // The positional arguments are passed straight through to the shared pushed-page layout,
        // and the trailing lambda is the body that layout hosts.
        DashboardPushedPageLayout(
            appState,
            profilePhotoURL,
            onBack,
            onNotifications,
            false,
        ) {
            // Only the page content scrolls; the surrounding pushed-page layout stays fixed.
            Column(
                modifier =
                    Modifier
                        .fillMaxSize()
                        .verticalScroll(rememberScrollState())
                        .padding(start = 0.dp, top = 12.dp, end = 0.dp, bottom = 32.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                // Every section is emitted into the scrolling Column above, so the 12.dp spacing
                // applies between sections even though they are declared in the content function.
                WhaleScoreModalContent(
                    bundle = bundle,
                    defiAssets = defiAssets,
                    social = social,
                    activity = activity,
                    risk = risk,
                    isPremium = isPremium,
                    isLoading = isLoading,
                )
            }
        }
    }
}

@Composable
fun WhaleScoreModalContent(
    bundle: WalletApi.ConsumerScoreBundle?,
    defiAssets: WalletApi.DefiWalletAssets,
    social: SocialScoreDetailModel?,
    activity: ActivityScoreDetailModel?,
    risk: RiskScoreDetailModel?,
    isPremium: Boolean = false,
    isLoading: Boolean,
) {
    // Missing bundle, details or assets fall back to 0, so the orb shows age 0 and, with
    // topPercentage 0, the "TOP 0%" tier and a full ring.
    val age = (bundle?.scoreDetails?.assets?.age ?: 0).toDouble()
    val topPct = bundle?.scoreDetails?.assets?.topPercentage ?: 0.0

    WhaleTopScoreStrip(
        age = age,
        topPercentage = topPct,
        whaleScore = bundle?.totalScore,
    )

    // Slices are built before the total check; when the total is zero or less the placeholder box
    // is drawn instead, so the 50/50 fallback slices are not shown here.
    WhaleModalSection("Assets") {
        val slices = adjustedAssetSlices(defiAssets)
        if (defiAssets.totalWalletValue > 0) {
            // The first dollar sign is a literal because it is followed by another dollar sign, so
            // the label reads as a currency total such as "$" plus the separated number.
            val totalLabel = "$${NumberFormat.separator(defiAssets.totalWalletValue)}"
            WhaleScoreAllocationPieChart(
                slices = slices,
                totalLabel = totalLabel,
                modifier =
                    Modifier
                        .fillMaxWidth()
                        .clip(RoundedCornerShape(12.dp))
                        .background(chartBg)
                        .border(1.dp, chartBorder, RoundedCornerShape(12.dp))
                        .padding(horizontal = 4.dp, vertical = 8.dp),
            )
        } else {
            Box(
                modifier =
                    Modifier
                        .fillMaxWidth()
                        .height(120.dp)
                        .clip(RoundedCornerShape(12.dp))
                        .background(chartBg)
                        .border(1.dp, chartBorder, RoundedCornerShape(12.dp)),
                contentAlignment = Alignment.Center,
            ) {
                Text(
                    text = "No asset data",
                    color = muted,
                    fontSize = 12.sp,
                )
            }
        }
    }

    // The demo chart image is always drawn; for non-premium users an upgrade card is stacked over
    // its center because later Box children draw on top.
    WhaleModalSection("Financial - Your Potential") {
        Box(
            modifier =
                Modifier
                    .fillMaxWidth()
                    .height(232.dp)
                    .clip(RoundedCornerShape(12.dp))
                    .background(chartBg)
                    .border(1.dp, chartBorder, RoundedCornerShape(12.dp)),
            contentAlignment = Alignment.TopStart,
        ) {
            BWImage(
                path = "v4/demo_chart",
                modifier = Modifier.fillMaxSize().padding(4.dp),
                contentScale = ContentScale.Fit,
            )
            // Only the premium flag controls the overlay; isLoading has no effect on this section.
            if (!isPremium) {
                Column(
                    modifier =
                        Modifier
                            .align(Alignment.Center)
                            .widthIn(max = 210.dp)
                            .clip(RoundedCornerShape(8.dp))
                            .background(Color.Black.copy(alpha = 0.05f))
                            .padding(horizontal = 8.dp, vertical = 6.dp),
                    verticalArrangement = Arrangement.spacedBy(4.dp),
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    Text(
                        text = "Upgrade For More Insights",
                        color = Color.White,
                        fontSize = 15.sp,
                        fontWeight = FontWeight.Bold,
                        textAlign = TextAlign.Center,
                    )
                    Box(
                        modifier =
                            Modifier
                                .fillMaxWidth()
                                .height(28.dp)
                                .clip(RoundedCornerShape(24.dp))
                                .background(
                                    Brush.linearGradient(
                                        listOf(Color(0xFFC8A5E7), Color(0xFFAF9CFD), Color.White, Color(0xFFAF9CFD)),
                                    ),
                                ),
                        contentAlignment = Alignment.Center,
                    ) {
                        Text(
                            text = "Subscribe",
                            color = Color.Black,
                            fontSize = 12.sp,
                            fontWeight = FontWeight.Bold,
                        )
                    }
                }
            }
        }
    }

    // The three trend panels differ only in title, colour, source series and formatting; Social
    // and Activity ask for percent formatting, Risk does not.
    WhaleTrendPanel(
        title = "Social",
        seriesName = "Social",
        color = Color(0xFF00BFFF),
        trend = socialTrendSeries(social),
        percentFormat = true,
        isLoading = isLoading,
    )
    WhaleTrendPanel(
        title = "Activity",
        seriesName = "Activity",
        color = Color(0xFFFFB800),
        trend = activityTrendSeries(activity),
        percentFormat = true,
        isLoading = isLoading,
    )
    WhaleTrendPanel(
        title = "Risk",
        seriesName = "Risk",
        color = Color(0xFFC8A5E7),
        trend = riskTrendSeries(risk),
        percentFormat = false,
        isLoading = isLoading,
    )
}

@Composable
private fun WhaleScoreAllocationPieChart(
    slices: List<AssetSliceRow>,
    totalLabel: String,
    modifier: Modifier = Modifier,
) {
    // Slices are found by their display names, which must match the names set in
    // adjustedAssetSlices; a missing name simply drops that legend label.
    val defiSlice = slices.firstOrNull { it.name == "DeFi" }
    val tokensSlice = slices.firstOrNull { it.name == "Tokens" }

    Column(modifier = modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(4.dp)) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top,
        ) {
            // The DeFi legend sits above the pie on the left and the Tokens legend below it on the
            // right; the weighted Spacer pushes the other side's label to the opposite edge.
            defiSlice?.let { SliceLegendLabel(it, endAligned = false) }
            Spacer(modifier = Modifier.weight(1f))
        }
        // The pie is sized by chartShare, the clamped value, while displayValue and
        // actualPercentage carry the real figures, so a tiny slice stays visible without
        // misreporting its size.
        AllocationPieChart(
            slices =
                slices.map { slice ->
                    ChartSlice(
                        id = slice.name.lowercase(),
                        label = slice.name,
                        value = slice.chartShare,
                        color = slice.color,
                        displayValue = slice.displayValue,
                        actualPercentage = slice.actualPercentage,
                    )
                },
            modifier = Modifier.fillMaxWidth().height(132.dp),
            centerContent = {
                Column(
                    verticalArrangement = Arrangement.spacedBy(2.dp),
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    Text(
                        text = "Total",
                        color = muted,
                        fontSize = 11.sp,
                    )
                    Text(
                        text = totalLabel,
                        color = Color.White,
                        fontSize = 16.sp,
                        fontWeight = FontWeight.Bold,
                        maxLines = 1,
                    )
                }
            },
        )
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top,
        ) {
            Spacer(modifier = Modifier.weight(1f))
            tokensSlice?.let { SliceLegendLabel(it, endAligned = true) }
        }
    }
}

@Composable
private fun SliceLegendLabel(slice: AssetSliceRow, endAligned: Boolean) {
    Column(
        modifier = Modifier.widthIn(max = 140.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = if (endAligned) Alignment.End else Alignment.Start,
    ) {
        // The amount uses compact formatting and the slice colour, and maxLines = 2 lets long
        // amounts wrap within the 140.dp cap rather than push the pie.
        Text(
            text = "${slice.name} $${NumberFormat.compact(slice.displayValue)}",
            color = slice.color,
            fontSize = 11.sp,
            fontWeight = FontWeight.Medium,
            textAlign = if (endAligned) TextAlign.End else TextAlign.Start,
            maxLines = 2,
        )
        // The real percentage is rounded to one decimal, so 12.345 is shown as "(12.3%)",
        // independent of the enlarged pie share.
        Text(
            text = "(${"%.1f".format(slice.actualPercentage)}%)",
            color = slice.color,
            fontSize = 11.sp,
            fontWeight = FontWeight.Medium,
        )
    }
}

/**
 * Builds the two pie rows in the fixed order Tokens then DeFi, keeping the reported percentages
 * for the labels and deriving separate chart shares.
 */
private fun adjustedAssetSlices(defiAssets: WalletApi.DefiWalletAssets): List<AssetSliceRow> {
    val tokensPct = defiAssets.tokensPercentage
    val defiPct = defiAssets.defiPercentage

    // With no positive wallet value it returns an even 50/50 split whose values and percentages
    // are all zero.
    if (defiAssets.totalWalletValue <= 0) {
        return listOf(
            AssetSliceRow("Tokens", 50.0, DashboardTheme.accentStrong, 0.0, 0.0),
            AssetSliceRow("DeFi", 50.0, Color(0xFFFFB800), 0.0, 0.0),
        )
    }

    // Any slice under 15 is lifted to 15 so it stays visible. With tokens at 4 and DeFi at 96, the
    // chart shares become 15 and 85 while the labels still say 4.0% and 96.0%.
    val minShare = 15.0
    var adjustedTokens = tokensPct
    var adjustedDefi = defiPct

    // When both are under 15, for example 10 and 5, both become 15, so the shares are equal and no
    // longer sum to 100.
    if (tokensPct < minShare && defiPct < minShare) {
        adjustedTokens = minShare
        adjustedDefi = minShare
    } else if (tokensPct < minShare) {
        adjustedTokens = minShare
        // max(15, 100 - 15) always evaluates to 85, so the larger side takes the rest of a
        // 100-point total whatever its original value was.
        adjustedDefi = kotlin.math.max(minShare, 100 - minShare)
    } else if (defiPct < minShare) {
        adjustedDefi = minShare
        adjustedTokens = kotlin.math.max(minShare, 100 - minShare)
    }

    return listOf(
        AssetSliceRow("Tokens", adjustedTokens, DashboardTheme.accentStrong, defiAssets.tokensValue, tokensPct),
        AssetSliceRow("DeFi", adjustedDefi, Color(0xFFFFB800), defiAssets.defiValue, defiPct),
    )
}

private fun socialTrendSeries(social: SocialScoreDetailModel?): TrendSeries? {
    // Prefers the series with id "social", then falls back to the first series, and returns null
    // when the model, its series list or any series is absent.
    val series = social?.chartSeries?.firstOrNull { it.id == "social" } ?: social?.chartSeries?.firstOrNull() ?: return null
    // At least two points are needed to draw a trend line, so a single point yields null and the
    // panel stays empty.
    if (series.points.size < 2) return null
    // Values and date labels are mapped from the same point list, so they stay index-aligned and
    // equal in length.
    return TrendSeries(series.points.map { it.value }, series.points.map { it.date })
}

private fun activityTrendSeries(activity: ActivityScoreDetailModel?): TrendSeries? {
    // Same selection as the social helper but keyed on the "totalScore" series id.
    val series = activity?.chartSeries?.firstOrNull { it.id == "totalScore" } ?: activity?.chartSeries?.firstOrNull() ?: return null
    if (series.points.size < 2) return null
    return TrendSeries(series.points.map { it.value }, series.points.map { it.date })
}

private fun riskTrendSeries(risk: RiskScoreDetailModel?): TrendSeries? {
    // Same selection keyed on the "risk" id; the result feeds the Risk panel, which does not use
    // percent formatting.
    val series = risk?.chartSeries?.firstOrNull { it.id == "risk" } ?: risk?.chartSeries?.firstOrNull() ?: return null
    if (series.points.size < 2) return null
    return TrendSeries(series.points.map { it.value }, series.points.map { it.date })
}

@Composable
private fun WhaleModalSection(title: String, content: @Composable () -> Unit) {
    Column(
        modifier =
            Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(24.dp))
                .background(panelBg)
                .border(1.dp, panelBorder, RoundedCornerShape(24.dp))
                .padding(8.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        WhaleGradientTitle(title)
        Box(modifier = Modifier.padding(horizontal = 8.dp), contentAlignment = Alignment.TopStart) { content() }
    }
}

@Composable
private fun WhaleGradientTitle(text: String) {
    // Fixes the size and weight for every section heading, so all panels share one title style.
    GradientTitleText(text = text, fontSize = 16.sp, fontWeight = FontWeight.Bold)
}

@Composable
private fun WhaleTrendPanel(
    title: String,
    seriesName: String,
    color: Color,
    trend: TrendSeries?,
    percentFormat: Boolean,
    isLoading: Boolean,
) {
    WhaleModalSection(title) {
        Box(
            modifier =
                Modifier
                    .fillMaxWidth()
                    .height(168.dp)
                    .clip(RoundedCornerShape(12.dp))
                    .background(chartBg)
                    .border(1.dp, chartBorder, RoundedCornerShape(12.dp))
                    .padding(horizontal = 8.dp, vertical = 8.dp),
            contentAlignment = Alignment.Center,
        ) {
            // Loading takes precedence over data, so a spinner shows even when a trend exists;
            // when not loading and trend is null, nothing is drawn and only the empty bordered box
            // remains.
            when {
                isLoading -> CircularProgressIndicator(modifier = Modifier.size(28.dp), color = Color.White)

                trend != null ->
                    WhaleScoreTrendChart(
                        values = trend.values,
                        labels = trend.labels,
                        seriesName = seriesName,
                        color = color,
                        percentFormat = percentFormat,
                        modifier = Modifier.fillMaxSize(),
                    )
            }
        }
    }
}

@Composable
private fun WhaleTopScoreStrip(
    age: Double,
    topPercentage: Double,
    whaleScore: Double?,
) {
    val borderColor = Color(0xFF8E9CEE).copy(alpha = 0.22f)
    // RoundedCornerShape(50) means 50 percent corners, making the strip a pill; the image is
    // clipped the same way so it cannot bleed past the border.
    Box(
        modifier =
            Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(50))
                .border(1.dp, borderColor, RoundedCornerShape(50)),
        contentAlignment = Alignment.TopStart,
    ) {
        BWImage(
            path = "v4/scorebg",
            modifier = Modifier.fillMaxWidth().clip(RoundedCornerShape(50)),
            contentScale = ContentScale.Crop,
        )
        Row(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 8.dp),
            horizontalArrangement = Arrangement.SpaceEvenly,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The three items are spaced evenly: the financial age orb, the score circle, then a
            // fixed circular image.
            FinancialAgeOrb(
                age = age,
                topPercentage = topPercentage,
                modifier = Modifier.size(100.dp),
            )
            // The circle receives the formatted text and the raw score, with null shown as "--"
            // but drawn as a 0.0 value.
            WhaleScoreCircleView(
                formatWhaleScore(whaleScore),
                whaleScore ?: 0.0,
                100.dp,
                14.sp,
                4.dp,
                false,
            )
            BWImage(
                path = "v4/v4_nft",
                modifier = Modifier.size(92.dp).clip(CircleShape),
                contentScale = ContentScale.Fit,
            )
        }
    }
}

@Composable
private fun FinancialAgeOrb(
    age: Double,
    topPercentage: Double,
    modifier: Modifier = Modifier,
) {
    val ringColor = Color(0xFF614BD0)
    // Only the ring uses the clamped value; the tier label and colour below test the raw
    // topPercentage.
    val p = topPercentage.coerceIn(0.0, 100.0)
    // Ring fill is the inverse of the percentile, capped at 25 in the lower band. Top 30 fills 70,
    // so progress is 0.7; top 80 fills 25, so progress is 0.25.
    val fill = if (p >= 75.0) 25.0 else (100.0 - p).coerceIn(0.0, 100.0)
    val ringProgress = (fill / 100.0).toFloat()
    val tierLabel =
        when {
            // Bands are tested from the top down: 75 and above reads "LOWER 25%", 50 up to 75
            // reads "MID n%", and below 50 reads "TOP n%". toInt truncates, so 12.9 shows "TOP
            // 12%".
            topPercentage >= 75 -> "LOWER 25%"
            topPercentage >= 50 -> "MID ${topPercentage.toInt()}%"
            else -> "TOP ${topPercentage.toInt()}%"
        }
    val tierColor =
        when {
            topPercentage >= 75 -> Color.White
            topPercentage >= 50 -> Color(0xFFFFB800)
            else -> Color(0xFF00FF94)
        }

    // Children stack in order: the animated image underneath, then the progress ring, then the
    // text column on top.
    Box(modifier = modifier, contentAlignment = Alignment.Center) {
        AnimatedGIFImage(
            path = "v3/plan/demo_financial-age",
            modifier = Modifier.size(88.dp).clip(CircleShape),
            contentScale = ContentScale.Crop,
        )
        ScoreProgressRing(
            progress = ringProgress,
            color = ringColor,
            modifier = Modifier.fillMaxSize(),
            strokeWidth = 4.dp,
            ringInset = 6.dp,
            trackColor = Color.White.copy(alpha = 0.12f),
        )
        Column(
            modifier = Modifier.padding(top = 8.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Text(tierLabel, color = tierColor, fontSize = 8.sp, fontWeight = FontWeight.Bold, textAlign = TextAlign.Center)
            Text(
                "${"%.0f".format(age)}",
                color = Color(0xFFC8A5E7),
                fontSize = 12.sp,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center,
            )
            Text(
                "FINANCIAL\nAGE",
                color = muted,
                fontSize = 8.sp,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center,
                lineHeight = 9.sp,
            )
        }
    }
}

/**
 * Null becomes "--". Scores of 1000 or more are divided by 1000 and formatted with one fraction
 * digit plus "K/1000"; smaller scores get zero fraction digits followed by "/1000".
 */
private fun formatWhaleScore(value: Double?): String {
    return if (value == null) {
        "--"
    } else {
        if (value >= 1000) "${NumberFormat.separator(value / 1000.0, 1)}K/1000" else "${NumberFormat.separator(value, 0)}/1000"
    }
}
