/*
 * Requests an airport overview of a given type, with inFlight defaulting to true and procedures to
 * null.
 */
package com.jaltetix.charts.events.map

import com.jaltetix.charts.models.navdata.Airport
import com.jaltetix.charts.models.navdata.TerminalProcedure

class ShowOverviewEvent(
        val type: OverviewType,
        val inFlight: Boolean = true,
        val procedures: List<TerminalProcedure>? = null,
        val airport: Airport)
