/*
 * Posts an FmsAirportInteractionEvent carrying the airport and false on the default EventBus, and
 * serves as the successUi callback after an airport lookup.
 */
package com.jaltetix.charts.modules.main.chartviewer.fragments

import com.jaltetix.charts.events.FmsAirportInteractionEvent
import com.jaltetix.charts.models.navdata.Airport
import org.greenrobot.eventbus.EventBus

object PostAirportInteractionHandler: (Airport?) -> Unit {
    override fun invoke(airport: Airport?) {
        // A null lookup result posts nothing.
        if(airport != null){
            EventBus.getDefault().post(
                FmsAirportInteractionEvent(
                    airport,
                    false
                )
            )
        }
    }
}
