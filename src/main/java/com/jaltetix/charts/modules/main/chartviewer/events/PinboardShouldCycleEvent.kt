/*
 * Event carrying an Int cycle direction, which only code in this module can reassign; the
 * companion defines LEFT as 0 and RIGHT as 1.
 */
package com.jaltetix.charts.modules.main.chartviewer.events

class PinboardShouldCycleEvent(direction: Int) {
    var direction: Int = direction
        internal set

    companion object {
        val LEFT = 0
        var RIGHT = 1
            private set
    }
}
