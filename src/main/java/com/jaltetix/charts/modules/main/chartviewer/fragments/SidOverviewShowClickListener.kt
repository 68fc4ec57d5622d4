/*
 * Shows the SID overview for the fragment's airport by posting a ShowOverviewEvent on the
 * EventBus. It reaches the fragment through the parent SidOverviewButtonClickListener. If the
 * airport is the current flight's departure, the stored SIDs are posted at once with the flag
 * true. Otherwise a Kovenant background task loads the airport, its runway identifiers and its
 * SIDs from FmsRepo, and the UI thread posts the result with the flag false.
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

internal class SidOverviewShowClickListener(val parent: SidOverviewButtonClickListener) : View.OnClickListener {
    override fun onClick(view: View?) {
        // If the fragment has no airport, the `!!` throws on the click before anything is posted.
        val icao = parent.owner.airport!!.icaoAirportIdentifier
        // The current flight's departure already has its procedures; other airports are loaded from the navdata
        if (icao == CurrentFlight.departure?.identifier) {
            EventBus.getDefault().post(ShowOverviewEvent(OverviewType.SID, true, CurrentFlight.sids, CurrentFlight.departure!!))
        } else {
            task { FmsRepo.getAirport(parent.owner.airport!!.icaoAirportIdentifier!!) } then { airport ->
                val runwaysForAirport = FmsRepo.getRunwaysForAirport(parent.owner.airport!!.icaoAirportIdentifier!!)
                // The runway objects are reduced to their identifier strings, and a null runway
                // result leaves the list empty.
                val runways = ArrayList<String>()
                if (runwaysForAirport != null) {
                    for (runway in runwaysForAirport) {
                        runways.add(runway.runwayIdentifier)
                    }
                }
                airport?.runways = runways
                // The Pair hands the possibly null airport and its SIDs to the UI callback.
                Pair(airport, FmsRepo.getSidsForAirport(parent.owner.airport!!.icaoAirportIdentifier!!))
            } successUi {
                // A null airport from the repo posts no event.
                it.first?.let { airport -> EventBus.getDefault().post(ShowOverviewEvent(OverviewType.SID, false, it.second, airport)) }
            } failUi {
                // A failure in any of the three repo calls ends up here and is only logged, so no
                // overview is shown.
                Log.e("SidOverviewShowClick", "Loading the SID overview failed", it)
            }
        }
    }
}
