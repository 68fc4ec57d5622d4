/*
 * Fetches the Cycle through ChartsRepo.chartsApi; any exception is logged and turned into a null
 * result.
 */
package com.jaltetix.charts.network.repos

import android.util.Log
import com.jaltetix.charts.models.charts.Cycle

suspend fun fetchCycle(): Cycle? {
    return try {
        ChartsRepo.chartsApi.getCycle().await()
    } catch (e: Exception) {
        Log.d("Cyclegetting", "We stopped exception: ${e.message}")
        null
    }
}
