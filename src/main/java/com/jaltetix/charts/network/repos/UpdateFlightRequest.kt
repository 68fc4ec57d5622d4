package com.jaltetix.charts.network.repos

import android.util.Log
import com.jaltetix.charts.models.flights.Flight

internal suspend fun updateFlightRequest(flight: Flight) {
    try {
        // A null flight id throws before the call, is logged below and rethrown, and nothing is sent.
        val response = ChartsRepo.chartsApi.updateFlight(flight?.id!!, flight).await()
    } catch(e: Exception) {
        Log.d("Favorites", "We stopped exception: " + e.message)
        throw e
    }
}
