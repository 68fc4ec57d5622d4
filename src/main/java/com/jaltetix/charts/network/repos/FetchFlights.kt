/*
 * Fetches the flight list, yielding null after logging any exception under the same tag as
 * fetchFlight.
 */
package com.jaltetix.charts.network.repos

import android.util.Log
import com.jaltetix.charts.models.flights.Flight

suspend fun fetchFlights(): List<Flight>? = try {
    ChartsRepo.chartsApi.getFlights().await()
} catch (e: Exception) {
    Log.d("getFlights()", "We stopped exception: ${e.message}")
    null
}
