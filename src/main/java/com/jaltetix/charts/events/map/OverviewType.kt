/*
 * Names the SID, STAR and approach overview kinds, numbered one to three.
 */
package com.jaltetix.charts.events.map

enum class OverviewType(value: Int) {
    SID(1), STAR(2), APPROACH(3)
}
