/*
 * Loads the pinboard for one flight ID through ChartsRepo.chartsApi, turning any exception into a
 * logged null.
 */
package com.jaltetix.charts.network.repos

import android.util.Log

import com.jaltetix.charts.models.flights.PinboardResponse

suspend fun getPinboardForFlight(
    flightId: String
): PinboardResponse? {
    try {
        return ChartsRepo.chartsApi.getPinboardForFlight(flightId).await()
    } catch (e: Exception) {
        Log.d(
            "getLatestSimbriefFlightPlan()",
            "We stopped exception: ${e.message}"
        )
        // A null result means the request threw, so callers should not read it as an empty
        // pinboard.
        return null
    }
}
