/*
 * Carries a mode string that can be compared against the DAY and NIGHT constants.
 */
package com.jaltetix.charts.events

class DayNightModeChangedEvent(var state: String) {
    companion object{
        val DAY = "day"
        val NIGHT = "night"
    }
}
