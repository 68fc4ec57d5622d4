/*
 * Contract for a row holder that fills its views from one ChartAirport.
 */
package com.jaltetix.charts.modules.main.fragments.favorites

import com.jaltetix.charts.models.charts.ChartAirport

interface FavoriteViewHolder {
    fun bindViews(listItem: ChartAirport)
}
