/*
 * Orders SQLDelight AfterVersion callbacks ascending by their afterVersion number.
 */
package com.valtatix.sign.sign

import app.cash.sqldelight.db.AfterVersion
import kotlin.comparisons.compareValues

class AfterVersionComparator : Comparator<AfterVersion> {
    override fun compare(a: AfterVersion, b: AfterVersion): Int {
        // Equal afterVersion values compare as zero.
        return compareValues(a.afterVersion, b.afterVersion)
    }
}
