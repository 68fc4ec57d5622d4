/*
 * Turns an airport-and-procedures pair into a SID ShowOverviewEvent on the default EventBus, with
 * the flag false and the procedure list passed as is.
 */
package com.jaltetix.charts.modules.main.chartviewer.fragments

import com.jaltetix.charts.events.map.OverviewType
import com.jaltetix.charts.events.map.ShowOverviewEvent
import com.jaltetix.charts.models.navdata.Airport
import com.jaltetix.charts.models.navdata.TerminalProcedure
import org.greenrobot.eventbus.EventBus

object ShowSidOverviewHandler: (Pair<Airport?, List<TerminalProcedure>>) -> Unit {
    override fun invoke(airportAndProcedures: Pair<Airport?, List<TerminalProcedure>>) {
        // The pair's airport must be non-null, or NullPointerException is thrown before anything
        // is posted.
        EventBus.getDefault().post(
            ShowOverviewEvent(
                OverviewType.SID,
                false,
                airportAndProcedures.second,
                airportAndProcedures.first!!
            )
        )
    }
}
