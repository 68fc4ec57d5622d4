/*
 * Function object that returns ChartsRepo's favorites list unchanged, which may be null.
 */
package com.jaltetix.charts.modules.main.chartviewer.fragments

import com.jaltetix.charts.models.chart.Favorite
import com.jaltetix.charts.network.repos.ChartsRepo

object FavoritesProvider: () -> List<Favorite>? {
    override fun invoke(): List<Favorite>? {
        return ChartsRepo.getFavorites()
    }
}
