package com.jaltetix.charts.network.repos

import android.util.Log

suspend fun fetchSignedChartUrl(icao: String): String? {
    // A null response leaves this unset, so reading it below throws
    lateinit var response: String
    // Any exception from the request or its await is logged and mapped to null.
    try {
        response = ChartsRepo.chartsApi.getSignedChartJsonUrl(icao).await()
    } catch (e: Exception) {
        Log.d("getChartsForAirportIcao > signedChartUrl", "We stopped exception: ${e.message}")
        return null
    }
    return response
}
