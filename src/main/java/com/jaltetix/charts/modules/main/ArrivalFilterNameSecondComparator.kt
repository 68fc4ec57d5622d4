/*
 * Compares two procedure filter items by name through compareValues, which ranks a null value
 * before any non-null one.
 */
package com.jaltetix.charts.modules.main

import com.jaltetix.charts.modules.main.fragments.filtering.ProcedureFilterItem

class ArrivalFilterNameSecondComparator<T> : Comparator<T> {
    override fun compare(a: T, b: T): Int = compareValues((a as ProcedureFilterItem).name,
            (b as ProcedureFilterItem).name)
}
