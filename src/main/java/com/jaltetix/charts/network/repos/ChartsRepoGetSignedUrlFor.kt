/*
 * Gets a signed URL for a file of an airport, or null on any exception.
 */
package com.jaltetix.charts.network.repos

import android.util.Log

suspend fun getSignedUrlFor(
    icao: String,
    filename: String
): String? {
    try {
        // This uses the PNG endpoint, with the filename passed through as the chart filename.
        return ChartsRepo.chartsApi.getSignedPngUrl(icao, filename).await()
    } catch (e: Exception) {
        Log.d(
            "getSignedUrlFor()",
            "We stopped exception: ${e.message}"
        )
        return null
    }
}
