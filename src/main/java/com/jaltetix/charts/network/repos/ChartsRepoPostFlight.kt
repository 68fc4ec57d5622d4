/*
 * Posts a flight and returns the Flight that await() yields, or null if the call throws.
 */
package com.jaltetix.charts.network.repos

import android.util.Log

import com.jaltetix.charts.models.flights.Flight

suspend fun postFlight(
    flight: Flight
): Flight? {
    try {
        return ChartsRepo.chartsApi.postFlight(flight).await()
    } catch (e: Exception) {
        Log.d(
            "getFlights()",
            "We stopped exception: ${e.message}"
        )
        // The exception message is kept only in the log.
        return null
    }
}
