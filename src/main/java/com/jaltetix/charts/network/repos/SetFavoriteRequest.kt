/*
 * Sends a favorite through the charts API, logging and swallowing any exception so callers never
 * see failures.
 */
package com.jaltetix.charts.network.repos

import android.util.Log
import com.jaltetix.charts.models.chart.Favorite

internal suspend fun setFavoriteRequest(favorite: Favorite) {
    try {
        val response = ChartsRepo.chartsApi.addFavorite(favorite).await()
    } catch(e: Exception) {
        Log.d("Favorites", "We stopped exception: " + e.message)
    }
}
