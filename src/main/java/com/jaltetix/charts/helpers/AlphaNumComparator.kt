package com.jaltetix.charts.helpers

import com.jaltetix.charts.models.charts.Chart
import se.melsarex.charts.Helpers.AlphaNumStringComparator

/**
 * Orders charts alphanumerically by index number.
 */
class AlphaNumComparator : Comparator<Chart> {
    override fun compare(c1: Chart, c2: Chart): Int {
        // Charts without an index number sort after those with one and keep their earlier order
        // among themselves.
        val n1 = c1.indexNumber
        val n2 = c2.indexNumber
        if (n1 == null || n2 == null) return (n1 == null).compareTo(n2 == null)
        return AlphaNumStringComparator().compare(n1, n2)
    }
}
