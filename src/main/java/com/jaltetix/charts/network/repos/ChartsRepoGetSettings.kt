/*
 * Fetches the settings list, returning null instead of throwing when the request fails.
 */
package com.jaltetix.charts.network.repos

import android.util.Log

import com.jaltetix.charts.models.charts.Setting

suspend fun getSettings(): List<Setting>? {
    try {
        return ChartsRepo.chartsApi.getSettings().await()
    } catch (e: Exception) {
        Log.d("TEST", "We stopped exception: ${e.message}")
        // Only a thrown exception gives null; an empty list still means success.
        return null
    }
}
