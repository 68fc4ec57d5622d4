/*
 * Orders terminal procedures by presentation text using compareValues; any element that is not a
 * TerminalProcedure fails the cast.
 */
package com.jaltetix.charts.modules.main

import com.jaltetix.charts.models.navdata.TerminalProcedure

class ApproachPresentationTextComparator<T> : Comparator<T> {
    override fun compare(a: T, b: T): Int = compareValues((a as TerminalProcedure).presentationText,
            (b as TerminalProcedure).presentationText)
}
