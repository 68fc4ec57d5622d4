/*
 * One pinboard row, either a chart or an airport header, chosen by type.
 */
package com.jaltetix.charts.modules.main.fragments.pinboard

import com.jaltetix.charts.models.charts.Chart

class PinboardListItem(type: ItemType) {
    enum class ItemType(val value: Int) {
        CHART(1),
        HEADER(2)
    }

    var type: ItemType = type
    /**
     * Set only the field matching the type; reading an unset one throws.
     */
    lateinit var chart: Chart
    lateinit var icao: String
}
