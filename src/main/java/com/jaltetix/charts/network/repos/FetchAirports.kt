/*
 * Requests airports through ChartsRepo.chartsApi, logging any exception and returning an empty
 * list instead.
 */
package com.jaltetix.charts.network.repos

import android.util.Log
import com.jaltetix.charts.models.charts.ChartAirport

suspend fun fetchAirports(): List<ChartAirport> {
    // Stays empty; returned only when the request fails.
    val airports = arrayListOf<ChartAirport>()
    return try {
        ChartsRepo.chartsApi.getAirports().await()
    } catch (e: Exception) {
        Log.d("updateChartAirports", "We stopped exception: ${e.message}")
        airports
    }
}
