/*
 * Turns score-detail JSON responses into the social, activity and risk detail models. Each public
 * parse method unwraps the payload, reads its averages with a zero default, and builds the daily
 * tasks from a JSON array. It then adds one chart series for each weekly-trend key that is present
 * and non-empty. Numbers may arrive as JSON numbers or as numeric strings. Trend dates share one
 * formatter that tries several layouts before falling back to the raw text.
 */
package com.dormevia.app.core.score

import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import org.json.JSONArray
import org.json.JSONObject

object ScoreDetailParser {
    /**
     * Reads fields from the "data" object when the response wraps them in one, otherwise from the
     * root, so wrapped and bare responses parse alike; malformed JSON throws from the JSONObject
     * constructor.
     */
    private fun payload(json: String): JSONObject? {
        val root = JSONObject(json)
        return root.optJSONObject("data") ?: root
    }

    /**
     * Numeric strings count as numbers, so "42.5" and 42.5 both give 42.5; booleans, objects and
     * JSONObject.NULL give null, which callers turn into 0.0.
     */
    private fun Any?.doubleValue(): Double? = when (this) {
        is Number -> toDouble()
        is String -> toDoubleOrNull()
        else -> null
    }

    /**
     * Builds a "MM/dd" axis label by trying each parser in turn; blank input gives an empty label.
     */
    private fun formatTrendDate(dateStr: String): String {
        if (dateStr.isBlank()) return ""
        return runCatching {
            // This form needs an explicit zone designator, and the result is shifted into the
            // device zone, so a UTC time near midnight can land on the neighbouring day.
            val instant = Instant.parse(dateStr)
            val d = instant.atZone(ZoneId.systemDefault())
            String.format("%02d/%02d", d.monthValue, d.dayOfMonth)
        }.getOrElse {
            runCatching {
                // Local or offset date-times keep the calendar date as written, with no zone
                // shift.
                val d = LocalDate.from(DateTimeFormatter.ISO_DATE_TIME.parse(dateStr))
                String.format("%02d/%02d", d.monthValue, d.dayOfMonth)
            }.getOrElse {
                runCatching {
                    // Covers plain "yyyy-MM-dd" dates and strings whose first ten characters form
                    // one.
                    val d = LocalDate.parse(dateStr.take(10))
                    String.format("%02d/%02d", d.monthValue, d.dayOfMonth)
                }.getOrElse {
                    // Last resort: take the two trailing date parts as month/day
                    val parts = dateStr.split("-", "/")
                    // For "yyyy/MM/dd" this gives "MM/dd" exactly as written, without padding;
                    // fewer than three parts returns the input unchanged.
                    if (parts.size >= 3) {
                        val month = parts[parts.size - 2]
                        // takeWhile drops any time or text glued after the day digits.
                        val day = parts.last().takeWhile(Char::isDigit)
                        "$month/$day"
                    } else dateStr
                }
            }
        }
    }

    /**
     * Missing sections default rather than fail: absent averages read as 0.0, absent tasks give an
     * empty list, and absent trends give no charts.
     */
    fun parseSocial(json: String): SocialScoreDetailModel? {
        val p = payload(json) ?: return null
        val percentages = p.optJSONObject("percentages")
        val socialAvg = percentages?.opt("social")?.doubleValue() ?: 0.0
        val xAvg = percentages?.opt("x")?.doubleValue() ?: 0.0
        val discordAvg = percentages?.opt("discord")?.doubleValue() ?: 0.0

        val dailyTasksNode = p.optJSONObject("dailyTasks")
        // Social tasks sit under an object keyed by platform, and only its "xTasks" list is read.
        val xTasks = dailyTasksNode?.optJSONArray("xTasks")
        val tasks = buildList {
            if (xTasks != null) {
                // Non-object entries are skipped but the index still advances, so ids keep array
                // positions: "social-0" is followed by "social-2" when entry 1 is not an object.
                for (i in 0 until xTasks.length()) {
                    val item = xTasks.optJSONObject(i) ?: continue
                    add(
                        ScoreDailyTask(
                            id = "social-$i",
                            text = ScoreTaskCopy.socialDisplayText(item.optString("task", item.optString("description", ""))),
                            completed = item.optBoolean("completed"),
                        ),
                    )
                }
            }
        }
        // optInt yields 0 when "level" is missing or not numeric, matching the fallback for an
        // absent object.
        val discordLevel = dailyTasksNode?.optJSONObject("discordLevel")?.optInt("level") ?: 0

        val weekly = p.optJSONObject("weeklyTrends")
        // A missing or empty array returns null so listOfNotNull leaves that chart out; an array
        // holding only non-object entries still yields a series with no points.
        fun series(key: String, title: String, color: Long): ScoreChartSeries? {
            val arr = weekly?.optJSONArray(key) ?: return null
            if (arr.length() == 0) return null
            val pts = buildList {
                for (i in 0 until arr.length()) {
                    val item = arr.optJSONObject(i) ?: continue
                    add(
                        ScoreTrendPoint(
                            id = "$key-$i",
                            date = formatTrendDate(item.optString("date")),
                            value = item.opt("percentage")?.doubleValue() ?: 0.0,
                        ),
                    )
                }
            }
            return ScoreChartSeries(id = key, title = title, colorHex = color, points = pts)
        }

        // Charts keep call order (social, X, Discord), and social and X share one color value.
        val charts = listOfNotNull(
            series("social", "Social", 0x00BFFF),
            series("x", "X", 0x00BFFF),
            series("discord", "Discord", 0x5865F2),
        )

        return SocialScoreDetailModel(
            socialPercent = socialAvg,
            xPercent = xAvg,
            discordPercent = discordAvg,
            discordLevel = discordLevel,
            dailyTasks = tasks,
            chartSeries = charts,
        )
    }

    /**
     * Same shape as parseSocial, but tasks form a top-level array and averages come from
     * "averagePercentages" keys ending in "AvgPct".
     */
    fun parseActivity(json: String): ActivityScoreDetailModel? {
        val p = payload(json) ?: return null
        val avg = p.optJSONObject("averagePercentages")
        val activityAvg = avg?.opt("activityAvgPct")?.doubleValue() ?: 0.0

        val tasksArr = p.optJSONArray("dailyTasks")
        val tasks = buildList {
            if (tasksArr != null) {
                for (i in 0 until tasksArr.length()) {
                    val item = tasksArr.optJSONObject(i) ?: continue
                    add(
                        ScoreDailyTask(
                            id = "activity-$i",
                            text = ScoreTaskCopy.activityDisplayText(item.optString("task", item.optString("description", ""))),
                            completed = item.optBoolean("completed"),
                        ),
                    )
                }
            }
        }

        val weekly = p.optJSONObject("weeklyTrends")
        // Same rules as the social helper, except every activity chart gets one fixed color.
        fun series(key: String, title: String): ScoreChartSeries? {
            val arr = weekly?.optJSONArray(key) ?: return null
            if (arr.length() == 0) return null
            val pts = buildList {
                for (i in 0 until arr.length()) {
                    val item = arr.optJSONObject(i) ?: continue
                    add(
                        ScoreTrendPoint(
                            id = "$key-$i",
                            date = formatTrendDate(item.optString("date")),
                            value = item.opt("percentage")?.doubleValue() ?: 0.0,
                        ),
                    )
                }
            }
            return ScoreChartSeries(id = key, title = title, colorHex = 0xFFB800, points = pts)
        }

        // The "totalScore" trend feeds the chart titled "Activity", while activityPercent comes
        // from "activityAvgPct".
        val charts = listOfNotNull(
            series("totalScore", "Activity"),
            series("transactionCount", "Total Transaction"),
            series("contractInteractions", "Contract Interactions"),
        )

        // Each breakdown value defaults to 0.0 on its own, so one missing key leaves the others
        // intact.
        val totalTransactionsAvg =
            avg?.opt("totalTransactionsAvgPct")?.doubleValue() ?: 0.0
        val contractInteractionsAvg =
            avg?.opt("contractInteractionsAvgPct")?.doubleValue() ?: 0.0
        val ageAvg = avg?.opt("ageAvgPct")?.doubleValue() ?: 0.0
        val ensAvg = avg?.opt("ensHolderAvgPct")?.doubleValue() ?: 0.0
        val defiAvg = avg?.opt("defiRatioAvgPct")?.doubleValue() ?: 0.0

        return ActivityScoreDetailModel(
            activityPercent = activityAvg,
            totalTransactionsPercent = totalTransactionsAvg,
            contractInteractionsPercent = contractInteractionsAvg,
            accountAgePercent = ageAvg,
            ensHoldingsPercent = ensAvg,
            defiRatioPercent = defiAvg,
            dailyTasks = tasks,
            chartSeries = charts,
        )
    }

    /**
     * Reads averages from "averageScores" and builds four charts instead of three.
     */
    fun parseRisk(json: String): RiskScoreDetailModel? {
        val p = payload(json) ?: return null
        val averages = p.optJSONObject("averageScores")
        val riskAvg = averages?.opt("risk")?.doubleValue() ?: 0.0
        val positionAvg = averages?.opt("position")?.doubleValue() ?: 0.0
        val tradingAvg = averages?.opt("tradingFrequency")?.doubleValue() ?: 0.0
        // "pnl" feeds pnlScore and the "Portfolio Stability" chart.
        val stabilityAvg = averages?.opt("pnl")?.doubleValue() ?: 0.0

        val tasksArr = p.optJSONArray("dailyTasks")
        val tasks = buildList {
            if (tasksArr != null) {
                for (i in 0 until tasksArr.length()) {
                    val item = tasksArr.optJSONObject(i) ?: continue
                    add(
                        ScoreDailyTask(
                            id = "risk-$i",
                            text = ScoreTaskCopy.riskDisplayText(item.optString("task", item.optString("description", ""))),
                            completed = item.optBoolean("completed"),
                        ),
                    )
                }
            }
        }

        val weekly = p.optJSONObject("weeklyTrends")
        // Unlike the other helpers, points read "score", so a risk trend carrying only
        // "percentage" plots as zeros.
        fun series(key: String, title: String): ScoreChartSeries? {
            val arr = weekly?.optJSONArray(key) ?: return null
            if (arr.length() == 0) return null
            val pts = buildList {
                for (i in 0 until arr.length()) {
                    val item = arr.optJSONObject(i) ?: continue
                    add(
                        ScoreTrendPoint(
                            id = "$key-$i",
                            date = formatTrendDate(item.optString("date")),
                            value = item.opt("score")?.doubleValue() ?: 0.0,
                        ),
                    )
                }
            }
            return ScoreChartSeries(id = key, title = title, colorHex = 0xC8A5E7, points = pts)
        }

        // Each chart key matches an averages key read above, so a chart and its headline figure
        // share one metric name.
        val charts = listOfNotNull(
            series("risk", "Risk"),
            series("position", "Portfolio & Asset Risk"),
            series("tradingFrequency", "Trading Frequency"),
            series("pnl", "Portfolio Stability"),
        )

        return RiskScoreDetailModel(
            riskScore = riskAvg,
            positionScore = positionAvg,
            tradingFrequencyScore = tradingAvg,
            pnlScore = stabilityAvg,
            dailyTasks = tasks,
            chartSeries = charts,
        )
    }
}
