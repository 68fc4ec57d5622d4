/*
 * Opens a flight by loading approaches and STARs for its destination and SIDs for its departure,
 * then writing the flight and chart mode into shared singletons.
 */
package com.jaltetix.charts.modules.main

import com.jaltetix.charts.models.flights.Flight
import com.jaltetix.charts.network.repos.FmsRepo
import com.jaltetix.charts.singletons.ChartMode
import com.jaltetix.charts.singletons.CurrentFlight
import com.jaltetix.charts.singletons.RuntimeModel

internal class FlightOpenedLoader(private val flight: Flight) : () -> Unit? {
  override operator fun invoke(): Unit? {
    val approaches = FmsRepo.getApproachesForAirport(flight.destinationAirport)
    val sids = FmsRepo.getSidsForAirport(flight.departureAirport)
    val stars = FmsRepo.getStarsForAirport(flight.destinationAirport)
    // All three fetches run before any shared state is written.
    CurrentFlight.flight = flight
    // A chartMode of 0 selects STANDARD, and any other value selects CAO.
    RuntimeModel.chartMode = if ((flight.chartMode == 0)) ChartMode.STANDARD else ChartMode.CAO
    // A null list leaves the previous CurrentFlight value in place.
    approaches?.let { CurrentFlight.approaches = it }
    sids?.let { CurrentFlight.sids = it }
    // Returns Unit when STARs were loaded and null when they were not.
    return stars?.let { CurrentFlight.stars = it }
  }

}
