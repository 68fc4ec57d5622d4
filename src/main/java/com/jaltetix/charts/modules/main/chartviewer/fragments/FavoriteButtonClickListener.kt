/*
 * Toggles the fragment's favorite state on click. The icon and the isFavorite flag change at once
 * on the UI thread. A background task then deletes or saves the Favorite keyed by the airport's
 * ICAO identifier.
 */
package com.jaltetix.charts.modules.main.chartviewer.fragments

import android.view.View
import com.jaltetix.charts.R
import com.jaltetix.charts.models.chart.Favorite
import com.jaltetix.charts.network.repos.ChartsRepo
import nl.komponents.kovenant.task
import nl.komponents.kovenant.ui.failUi

class FavoriteButtonClickListener(private val fragment: AirportChartListFragment, private val view: View): View.OnClickListener {
    override fun onClick(v: View?) {
        if(fragment.isFavorite){
            fragment.favoritesButton.setImageDrawable(fragment.mActivity!!.resources.getDrawable(R.drawable.favorite_icon_outline))
            fragment.isFavorite = false
            // Only failures are observed here, and failUi delivers them to
            // DeleteFavoriteFailureHandler on the UI thread.
            task {
                ChartsRepo.deleteFavorite(fragment.airport!!.icaoAirportIdentifier!!)
            }.failUi(DeleteFavoriteFailureHandler)
        } else {
            fragment.favoritesButton.setImageDrawable(fragment.activity!!.resources.getDrawable(R.drawable.favorite_icon_filled))
            fragment.isFavorite = true
            // The new Favorite holds just the ICAO identifier, and save failures go to
            // SaveFavoriteFailureHandler.
            task {
                ChartsRepo.setFavorite(
                    Favorite(
                        fragment.airport!!.icaoAirportIdentifier!!
                    )
                )
            }.failUi(SaveFavoriteFailureHandler)
        }
    }
}
