package com.jaltetix.charts.network.repos

import android.util.Log

import com.jaltetix.charts.models.flights.PinboardResponse

suspend fun savePinboardForFlight(
    flightId: String,
    pinboard: PinboardResponse
): Any? {
    // A non-null result does not prove the save worked, since the catch branch returns too.
    try {
        return ChartsRepo.chartsApi.savePinboardForFlight(flightId, pinboard).await()
    } catch (e: Exception) {
        // On failure the result is the value returned by Log.d
        return Log.d("Pinboard", "We stopped exception: ${e.message}")
    }
}
