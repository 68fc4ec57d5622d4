/*
 * Shows the approach overview for the fragment's airport by posting a ShowOverviewEvent on the
 * EventBus. The listener reaches the fragment through the parent
 * ApproachOverviewButtonClickListener, which installs it. If the airport is the current flight's
 * destination, the stored approaches are posted at once with the flag true. For any other airport,
 * a Kovenant background task loads the airport, its runway identifiers and its approaches from
 * FmsRepo, and the result is posted on the UI thread with the flag false.
 */
package com.jaltetix.charts.modules.main.chartviewer.fragments

import android.util.Log
import android.view.View

import com.jaltetix.charts.events.map.OverviewType
import com.jaltetix.charts.events.map.ShowOverviewEvent
import com.jaltetix.charts.network.repos.FmsRepo
import com.jaltetix.charts.singletons.CurrentFlight

import nl.komponents.kovenant.task
import nl.komponents.kovenant.then
import nl.komponents.kovenant.ui.failUi
import nl.komponents.kovenant.ui.successUi

import org.greenrobot.eventbus.EventBus

internal class ApproachOverviewShowClickListener(val parent: ApproachOverviewButtonClickListener) : View.OnClickListener {
    override fun onClick(view: View?) {
        // If the fragment has no airport, the `!!` throws on the click before anything is posted.
        val icao = parent.owner.airport!!.icaoAirportIdentifier
        // The current flight's destination already has its procedures; other airports are loaded from the navdata
        if (icao == CurrentFlight.destination?.identifier) {
            EventBus.getDefault().post(ShowOverviewEvent(OverviewType.APPROACH, true, CurrentFlight.approaches, CurrentFlight.destination!!))
        } else {
            task {
                FmsRepo.getAirport(parent.owner.airport!!.icaoAirportIdentifier!!)
            } then { airport ->
                val runwaysForAirport = FmsRepo.getRunwaysForAirport(parent.owner.airport!!.icaoAirportIdentifier!!)
                // The runway objects are reduced to their identifier strings, and a null runway
                // result leaves this list empty.
                val runways = ArrayList<String>()
                if (runwaysForAirport != null) {
                    for (runway in runwaysForAirport) {
                        runways.add(runway.runwayIdentifier)
                    }
                }
                // The list is attached only when the repo returned an airport.
                airport?.runways = runways
                // The airport and its approaches travel together as a Pair to the UI callback,
                // which reads them as first and second.
                Pair(airport, FmsRepo.getApproachesForAirport(parent.owner.airport!!.icaoAirportIdentifier!!))
            } successUi {
                // A null airport from the repo posts no event.
                it.first?.let { airport -> EventBus.getDefault().post(ShowOverviewEvent(OverviewType.APPROACH, false, it.second, airport)) }
            } failUi {
                // Errors are logged
                Log.e("ApproachOverview", "Failed to load approach overview", it)
            }
        }
    }
}
