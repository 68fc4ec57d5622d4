/*
 * Loads the chart JSON at a signed URL and returns its charts, or null after logging any
 * exception.
 */
package com.jaltetix.charts.network.repos

import android.util.Log
import com.jaltetix.charts.models.charts.Chart

suspend fun fetchCharts(signedChartUrl: String): List<Chart>? {
    return try {
        ChartsRepo.chartsApi.getChartJson(signedChartUrl).await().charts
    } catch (e: Exception) {
        Log.d("getChartsForAirportIcao > getChartJSON", "We stopped exception: ${e.message}")
        null
    }
}
