/*
 * Base row state for filter lists: selection, animation and open/closed flags plus display text,
 * which ProcedureFilterItem extends.
 */
package com.jaltetix.charts.modules.main.fragments.filtering

open class FilterItemModel {
    var isSelected: Boolean = false
    var shouldAnimate: Boolean = false
    var name: String = ""
    var level: Int = 1
    var state: STATE = STATE.CLOSED
    var header: String = ""

    enum class FilterModelType(val value: Int) {
        HEADER(1),
        ITEM(2)
    }


    enum class STATE {
        CLOSED,
        OPENED
    }
}
