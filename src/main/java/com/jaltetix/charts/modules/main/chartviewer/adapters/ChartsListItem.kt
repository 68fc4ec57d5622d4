/*
 * Models one row of a chart list: either a chart row built from a Chart, or a header-style row
 * with text and a color, and derives its level from the row type.
 */
package com.jaltetix.charts.modules.main.chartviewer.adapters

import com.jaltetix.charts.models.charts.Chart

class ChartsListItem {
    var listItemType: Int = 0
        private set
    lateinit var headerText: String
    lateinit var chart: Chart
    var headerColor: Int = 0

    /**
     * HEADER gives 0; SUB_HEADER, CHART and any other type, such as INLINE, give 1.
     */
    val level: Int
        get() {
            return when (listItemType) {
                HEADER -> 0
                SUB_HEADER, CHART -> 1
                else -> 1
            }
        }

    constructor(chart: Chart) {
        this.chart = chart
        this.listItemType = CHART
    }

    /**
     * Leaves chart unset, so reading chart on such a row throws.
     */
    constructor(listItemType: Int, headerText: String, headerColor: Int) {
        this.headerText = headerText
        this.listItemType = listItemType
        this.headerColor = headerColor
    }

    companion object {
        val HEADER = 0
        var SUB_HEADER = 1
        var INLINE = 2
        var CHART = 3
    }
}
