package com.jaltetix.charts.helpers

import com.jaltetix.charts.models.charts.Chart
import se.melsarex.charts.Helpers.AlphaNumStringComparator

/**
 * Orders charts alphanumerically by index number.
 */
class AlphaNumComparator : Comparator<Chart> {
    override fun compare(c1: Chart, c2: Chart): Int {
        // A missing index number compares equal to anything, so such charts keep their earlier
        // order.
        val n1 = c1.indexNumber ?: return 0
        val n2 = c2.indexNumber ?: return 0
        return AlphaNumStringComparator().compare(n1, n2)
    }
}
