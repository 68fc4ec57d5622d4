/*
 * Callback contract for reporting that a flight was selected or deleted.
 */
package com.jaltetix.charts.modules.main.fragments.flights

import com.jaltetix.charts.models.flights.Flight

interface FlightFragmentDelegate {

    fun onFlightSelected(flight: Flight)

    fun onFlightDeleted(flight: Flight)

}
