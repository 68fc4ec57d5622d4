/*
 * Requests a signed PNG URL for a chart of an airport's ICAO code, or null on any exception.
 */
package com.jaltetix.charts.network.repos

import android.util.Log

suspend fun getSignedPngUrl(
    icao: String,
    chartFilename: String
): String? {
    try {
        return ChartsRepo.chartsApi.getSignedPngUrl(icao, chartFilename).await()
    } catch (e: Exception) {
        Log.d("TEST", "We stopped exception: ${e.message}")
        return null
    }
}
