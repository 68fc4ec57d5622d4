/*
 * Event carrying a chart airport and a flag for a quick-search trigger.
 */
package com.jaltetix.charts.events.map

import com.jaltetix.charts.models.charts.ChartAirport

class ChartAirportInteractionEvent(
        var chartAirport: ChartAirport,
        var triggeredByQuickSearch: Boolean
)
