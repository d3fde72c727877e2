package com.dormevia.app.feature.staking

/**
 * Lock-period options for staking with their plan ids; [planId] is null where a period has no plan.
 * BLUAI uses the 90D/180D/1Y/4Y set, veBLUAI additionally offers 3Y.
 */
enum class LockPeriod(val days: Int, val label: String, val planId: Int?) {
    D90(90, "90D", 1),
    D180(180, "180D", 2),
    Y1(365, "1Y", 3),
    /**
     * 3Y has a null plan id, so code using planId must handle null.
     */
    Y3(1095, "3Y", null),
    Y4(1460, "4Y", 4);

    companion object {
        /**
         * bluaiPeriods leaves out Y3; veBluaiPeriods is the only list that offers it.
         */
        val bluaiPeriods = listOf(D90, D180, Y1, Y4)
        val veBluaiPeriods = listOf(D90, D180, Y1, Y3, Y4)
    }
}
