package com.jaltetix.charts.helpers

import com.jaltetix.charts.models.charts.Chart
import com.jaltetix.charts.models.charts.ChartAirport
import com.jaltetix.charts.singletons.ChartMode

object ChartsHelper {

    /**
     * Keeps the charts shown in chartMode, by each chart's visibility (STD, CAO, or 3 for both).
     * CAO mode at an airport without CAO charts (hasCaoCharts false) falls back to the standard
     * charts.
     */
    fun filterChartsOnMode(charts: List<Chart>, chartMode: ChartMode, hasCaoCharts: Boolean): List<Chart> {
        val visibility = if (chartMode == ChartMode.CAO && hasCaoCharts) ChartAirport.CAO else ChartAirport.STD
        return charts.filter { it.visibility == visibility || it.visibility == ChartAirport.STD + ChartAirport.CAO }
    }
}
