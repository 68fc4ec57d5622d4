/*
 * Fetches the favorites list from the charts repository on every call and passes a null result
 * through.
 */
package com.jaltetix.charts.modules.main

import com.jaltetix.charts.models.chart.Favorite
import com.jaltetix.charts.network.repos.ChartsRepo

internal object FavoritesLoader : () -> List<Favorite>? {
  override operator fun invoke(): List<Favorite>? = ChartsRepo.getFavorites()
}
