/*
 * Fills one favorites row with an airport label, a fixed airport icon and a charts button. Taps on
 * the whole row and on the button go to the listener passed in by FavoritesAdapter, together with
 * the bound ChartAirport. Both click handlers are set again on every bind, so a recycled row
 * reports the airport it currently shows.
 */
package com.jaltetix.charts.modules.main.fragments.favorites

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.jaltetix.charts.R
import com.jaltetix.charts.models.charts.ChartAirport

class FavoritesViewHolder(itemView: View, private val clickListener: FavoritesAdapter.FavoritesItemClickListener) : RecyclerView.ViewHolder(itemView), FavoriteViewHolder {

    val presentationText: TextView = itemView.findViewById(R.id.favorites_name_textview)
    private val openChartsButton: ImageView = itemView.findViewById(R.id.favorites_open_charts_button)
    private val icon: ImageView = itemView.findViewById(R.id.filter_item_icon)

    override fun bindViews(listItem: ChartAirport) {

        openChartsButton.visibility = View.GONE

        // The IATA code follows the ICAO code only when it is present, giving "(ICAO/IATA)
        // name/city, country (code) ". Any other null field prints as the text "null".
        if (listItem.iataAirportDesignator != null)
            presentationText.text = "(${listItem.icaoAirportIdentifier}/${listItem.iataAirportDesignator}) ${listItem.airportName}/${listItem.city}, ${listItem.countryName} (${listItem.countryCode}) "
        else
            presentationText.text = "(${listItem.icaoAirportIdentifier}) ${listItem.airportName}/${listItem.city}, ${listItem.countryName} (${listItem.countryCode}) "
        openChartsButton.visibility = View.VISIBLE

        openChartsButton.setOnClickListener {
            clickListener.onAirportChartsButtonClicked(
                    listItem
            )
        }

        itemView.setOnClickListener { clickListener.onAirportClicked(listItem) }

        icon.setImageResource(R.drawable.icon_airport)
    }
}
