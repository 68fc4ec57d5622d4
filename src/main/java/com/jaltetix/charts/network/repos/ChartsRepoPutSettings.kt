package com.jaltetix.charts.network.repos

import android.util.Log

import com.jaltetix.charts.models.charts.Setting

suspend fun putSettings(
    body: List<Setting>
): Any? {
    // Non-null does not imply success; the catch path also returns a value.
    try {
        return ChartsRepo.chartsApi.putSettings(body).await()
    } catch (e: Exception) {
        // On failure the result is the value returned by Log.d
        return Log.d("TEST", "We stopped exception: ${e.message}")
    }
}
