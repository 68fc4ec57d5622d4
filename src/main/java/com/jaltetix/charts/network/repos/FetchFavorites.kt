/*
 * Fetches the Favorite list through ChartsRepo.chartsApi, returning null instead of throwing when
 * any exception occurs.
 */
package com.jaltetix.charts.network.repos

import android.util.Log
import com.jaltetix.charts.models.chart.Favorite

suspend fun fetchFavorites(): List<Favorite>? {
    return try {
        ChartsRepo.chartsApi.getFavorites().await()
    } catch (e: Exception) {
        Log.d("Favorites", "We stopped exception: ${e.message}")
        null
    }
}
