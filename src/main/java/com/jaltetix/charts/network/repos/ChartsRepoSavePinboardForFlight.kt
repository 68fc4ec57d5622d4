package com.jaltetix.charts.network.repos

import android.util.Log

import com.jaltetix.charts.models.flights.PinboardResponse

suspend fun savePinboardForFlight(
    flightId: String,
    pinboard: PinboardResponse
): Any? {
    // A null result means the save failed.
    try {
        return ChartsRepo.chartsApi.savePinboardForFlight(flightId, pinboard).await()
    } catch (e: Exception) {
        // On failure the result is null
        Log.d("Pinboard", "We stopped exception: ${e.message}")
        return null
    }
}
