/*
 * Enumerates chart filter categories, each carrying a fixed integer value from 1 to 10.
 */
package com.jaltetix.charts.modules.main.fragments.supersearch

enum class ChartFilterType(val value: Int) {
    HEADER(1),
    AIRPORT(2),
    VHF(3),
    NDB(4),
    WAYPOINT(5),
    HOLDINGPATTERN(6),
    AIRWAY(7),
    AIRSPACE(8),
    AIRWAY_SEGMENT(9),
    NONE(10)
}
