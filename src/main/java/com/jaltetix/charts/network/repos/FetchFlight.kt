/*
 * Fetches one Flight by id through ChartsRepo.chartsApi; on any exception it logs the message and
 * returns null.
 */
package com.jaltetix.charts.network.repos

import android.util.Log
import com.jaltetix.charts.models.flights.Flight

suspend fun fetchFlight(id: String): Flight? {
    return try {
        ChartsRepo.chartsApi.getFlight(id).await()
    } catch (e: Exception) {
        Log.d("getFlights()", "We stopped exception: ${e.message}")
        null
    }
}
