/*
 * Orders elements by the name of each, cast to ProcedureFilterItem; compareValues puts null names
 * first.
 */
package com.jaltetix.charts.modules.main

import com.jaltetix.charts.modules.main.fragments.filtering.ProcedureFilterItem
import kotlin.comparisons.compareValues

class ProcedureNameComparator1<T> : Comparator<T> {
  override fun compare(a: T, b: T) =
      compareValues((a as ProcedureFilterItem).name, (b as ProcedureFilterItem).name)
}
