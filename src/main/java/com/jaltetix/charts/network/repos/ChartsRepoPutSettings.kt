package com.jaltetix.charts.network.repos

import android.util.Log

import com.jaltetix.charts.models.charts.Setting

suspend fun putSettings(
    body: List<Setting>
): Any? {
    // A null result means the request failed.
    try {
        return ChartsRepo.chartsApi.putSettings(body).await()
    } catch (e: Exception) {
        // On failure the exception is logged and null is returned
        Log.d("TEST", "We stopped exception: ${e.message}")
        return null
    }
}
