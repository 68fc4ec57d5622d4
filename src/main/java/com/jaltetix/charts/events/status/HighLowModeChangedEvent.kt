package com.jaltetix.charts.events.status

/**
 * The map level setting; LOW is the value stored for the low level and the default.
 */
class HighLowModeChangedEvent {
    companion object {
        const val LOW = "low"
    }
}
