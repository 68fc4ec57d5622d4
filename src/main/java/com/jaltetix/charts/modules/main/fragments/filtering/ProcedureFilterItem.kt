/*
 * Filter row holding either a procedure paired with its transition or a runway, together with
 * child rows in models; filterItemType tells which kind of row it is.
 */
package com.jaltetix.charts.modules.main.fragments.filtering

import com.jaltetix.charts.models.navdata.TerminalProcedure

class ProcedureFilterItem(var filterItemType: ProcedureFilterItemType) : FilterItemModel() {

    /**
     * Reading any of these lateinit fields before it is assigned throws
     * UninitializedPropertyAccessException.
     */
    lateinit var procedureData: Pair<TerminalProcedure, String>
    lateinit var presentationText: String
    lateinit var runway: String

    var models = ArrayList<ProcedureFilterItem>()

    override fun toString(): String {
        return name
    }

    enum class ProcedureFilterItemType (val value: Int) {
        APPROACH(1),
        DEPARTURE(2),
        ARRIVAL(3),
        RUNWAY(4),
        HEADER(5),
        APPROACH_RUNWAY(6),
    }
}
